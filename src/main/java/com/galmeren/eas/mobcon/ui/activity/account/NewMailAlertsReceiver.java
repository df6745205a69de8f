/*
 * Broadcast receiver that closes the new mail alerts screen when its broadcast arrives, clears
 * AppState.reminderActive and resets EASSync.menuCounter from 3 to 1; any other counter value
 * stays.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

class NewMailAlertsReceiver extends BroadcastReceiver {

	private final NewMailAlerts alerts;
	
	NewMailAlertsReceiver(NewMailAlerts parent)	{
		this.alerts = parent;
	}
		
	public void onReceive(Context context, Intent intent) { 
		alerts.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3)	{
			EASSync.menuCounter = 1;
		}
  }
}
