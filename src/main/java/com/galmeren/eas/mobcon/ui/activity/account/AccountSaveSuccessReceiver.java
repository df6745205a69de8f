/*
 * Closes the AccountSaveSuccess screen when its broadcast arrives, clears the shared reminder
 * flag, and puts the shared menu counter back to 1 if it stands at 3.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class AccountSaveSuccessReceiver extends BroadcastReceiver {

	final AccountSaveSuccess activity;

	AccountSaveSuccessReceiver(AccountSaveSuccess screen) {
		activity = screen;
	}

	public final void onReceive(Context context, Intent intent) {
		activity.finish();
		AppState.reminderActive = false;
		// Only the value 3 is reset; any other counter value is left as it is.
		if (EASSync.menuCounter == 3)
			EASSync.menuCounter = 1;
	}
}
