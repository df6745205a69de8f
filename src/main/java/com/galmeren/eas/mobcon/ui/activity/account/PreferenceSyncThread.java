/*
 * Background thread that stores false in PingManager.accountPingEnabled under HashUtil.defaultKey,
 * then runs EmailPreferences.syncPreferences for the screen off the UI thread.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class PreferenceSyncThread extends Thread {
	
	final EmailPreferences preferences;

	PreferenceSyncThread(EmailPreferences activity) {
		preferences = activity;
	}

	public final void run() {
		Boolean pingState = Boolean.valueOf(false);
		// Written before the sync call, so the sync runs with this entry already false.
		PingManager.accountPingEnabled.put(HashUtil.defaultKey, pingState);
		boolean isSetupMode = EASSync.accountSetupNeeded;
		
		EmailPreferences.syncPreferences(preferences);
	}
}
