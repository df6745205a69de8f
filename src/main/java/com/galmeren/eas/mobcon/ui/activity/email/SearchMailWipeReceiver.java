/*
 * Broadcast receiver that closes the search screen whenever it fires and clears
 * AppState.reminderActive. It also moves EASSync.menuCounter from 3 back to 1; any other value is
 * left unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

	final class SearchMailWipeReceiver extends BroadcastReceiver {
		final SearchMail searchMail;

		SearchMailWipeReceiver(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			searchMail.finish();
			AppState.reminderActive = false;
			if (EASSync.menuCounter == 3)
				EASSync.menuCounter = 1;
		}
	}
