/*
 * Save button handler for the General screen: it copies the text of the two value views into
 * General.firstValue and secondValue, then returns RESULT_OK with no intent, so the values exist
 * only on that instance.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

class GeneralSaveListener implements View.OnClickListener {

	private final General general;
	private final TextView firstView;
	private final TextView secondView;
	
	GeneralSaveListener(General parent, TextView first, TextView second)	{
		this.general = parent;
		this.firstView = first;
		this.secondView = second;
	}
	
	@Override
	public void onClick(View v) {
		general.firstValue = firstView.getText().toString();
		general.secondValue = secondView.getText().toString();
		general.setResult(Activity.RESULT_OK);
		general.finish();
	}

}
