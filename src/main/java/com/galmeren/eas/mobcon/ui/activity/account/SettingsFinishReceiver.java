/*
 * Broadcast receiver that closes the settings screen when its broadcast arrives, clears
 * AppState.reminderActive, and sets EASSync.menuCounter back to 1 if it was 3.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class SettingsFinishReceiver extends BroadcastReceiver {
	final SettingsExpList list;

	SettingsFinishReceiver(SettingsExpList settingsListener) {
		this.list = settingsListener;
	}

	public final void onReceive(Context paramContext, Intent paramIntent) {
		this.list.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
	}
}
