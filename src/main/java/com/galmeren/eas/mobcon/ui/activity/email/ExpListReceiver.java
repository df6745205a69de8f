/*
 * Broadcast receiver that finishes the mail list screen, clears the reminder flag, and resets the
 * menu counter from 3 to 1; other counter values stay as they are.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ExpListReceiver extends BroadcastReceiver {
	final EmailExpList list;

	ExpListReceiver(EmailExpList list) {
		super();
		this.list = list;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		list.finish();
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
	}
}
