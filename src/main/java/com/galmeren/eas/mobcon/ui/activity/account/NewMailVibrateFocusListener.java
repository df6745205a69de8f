/*
 * Click listener that moves focus to the given vibrate checkbox through requestFocusFromTouch; it
 * changes no saved setting and no checked state.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

class NewMailVibrateFocusListener implements View.OnClickListener {

	private final NewMailAlerts alerts;
	private final CheckBox vibrateBox;
	
	NewMailVibrateFocusListener(NewMailAlerts parent, CheckBox view)	{
		this.alerts = parent;
		this.vibrateBox = view;
	}
	
	@Override
	public void onClick(View v) {
		vibrateBox.requestFocusFromTouch();		
	}

}
