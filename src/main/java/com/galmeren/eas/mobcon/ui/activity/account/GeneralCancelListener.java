/*
 * Cancel button handler for the General screen; it returns RESULT_CANCELED and closes the screen,
 * leaving firstValue and secondValue unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;

class GeneralCancelListener implements View.OnClickListener {

	private final General general;
	
	GeneralCancelListener(General parent)	{
		this.general = parent;
	}
	
	@Override
	public void onClick(View v) {
		general.setResult(Activity.RESULT_CANCELED);
		general.finish();
	}

}
