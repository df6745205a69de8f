/*
 * Broadcast receiver for OutOfOffice: whatever intent arrives, it finishes that activity, sets
 * AppState.reminderActive to false, and resets EASSync.menuCounter to 1 only when it equals 3.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class OutOfOfficeReceiver extends BroadcastReceiver {
	final OutOfOffice outOfOffice;

    OutOfOfficeReceiver(OutOfOffice outOfOffice) {
        this.outOfOffice =outOfOffice;
    }

	public final void onReceive(final Context arg0, final Intent arg1) {
		outOfOffice.finish();
		AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
	} // onReceive
}
