/*
 * Broadcast receiver that closes the full sync screen when its broadcast arrives, clears
 * AppState.reminderActive and resets EASSync.menuCounter from 3 to 1; any other counter value is
 * left alone.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

class FullSyncReceiver extends BroadcastReceiver {

	private final FullSync fullSync;
	
	FullSyncReceiver(FullSync parent)	{
		this.fullSync = parent;
	}
	
	public void onReceive(Context context, Intent intent) { 
		fullSync.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3)	{
			EASSync.menuCounter = 1;
		}
  }
}
