/*
 * Broadcast receiver that closes the Help screen when its broadcast arrives, clears
 * AppState.reminderActive and moves EASSync.menuCounter from 3 back to 1, leaving other values
 * unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

class HelpReceiver extends BroadcastReceiver {

	private final Help help;

	HelpReceiver(Help parent) {
		this.help = parent;
	}

	public void onReceive(Context context, Intent intent) {
		help.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
	}
}
