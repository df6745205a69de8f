/*
 * Whenever the watched view is clicked, moves focus in touch mode to the one held check box,
 * without changing whether that box is checked.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxFocusListener implements View.OnClickListener {

	final EmailPreferences preferences;
	 
	private final CheckBox checkBox;
	
	CheckBoxFocusListener(EmailPreferences activity, CheckBox cb) {
		preferences = activity;
		checkBox = cb;
	}
	
	public final void onClick(View view) {
		checkBox.requestFocusFromTouch();
	}
}
