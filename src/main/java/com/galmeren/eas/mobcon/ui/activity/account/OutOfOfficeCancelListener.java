/*
 * Cancel button handler for the out-of-office screen: it unregisters its receiver, ignoring any
 * failure such as the receiver not being registered, then finishes with RESULT_CANCELED.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;

class OutOfOfficeCancelListener implements View.OnClickListener {

	private final OutOfOffice office;
	
	OutOfOfficeCancelListener(OutOfOffice parent)	{
		this.office = parent;
	}
	
	@Override
	public void onClick(View v) {
		try	{
			office.unregisterReceiver(office.receiver);
		} catch(Exception e)	{
			
		}
		office.setResult(Activity.RESULT_CANCELED);
		office.finish();
	}

}
