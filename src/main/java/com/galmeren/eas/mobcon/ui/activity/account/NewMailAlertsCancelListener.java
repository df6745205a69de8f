/*
 * Cancel button handler for the new mail alerts screen: it unregisters its receiver, ignoring any
 * failure such as the receiver not being registered, then closes with RESULT_CANCELED and no data.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;

class NewMailAlertsCancelListener implements View.OnClickListener {

	private final NewMailAlerts alerts;
	
	NewMailAlertsCancelListener(NewMailAlerts parent)	{
		this.alerts = parent;
	}
	
	@Override
	public void onClick(View v) {
		try	{
			alerts.unregisterReceiver(alerts.receiver);
		} catch(Exception e)	{
			
		}
		alerts.setResult(Activity.RESULT_CANCELED, null);
		alerts.finish();
	}

}
