/*
 * Broadcast receiver tied to a ReadMail. On any broadcast it is registered for, it finishes that
 * screen, clears AppState.reminderActive and resets EASSync.menuCounter from 3 to 1, leaving other
 * counter values alone.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ReadMailWipeReceiver extends BroadcastReceiver {

    /**
     * @param mail
     */
    ReadMailWipeReceiver(final ReadMail mail) {
	this.mail = mail;
    }

    final ReadMail mail;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public final void onReceive(final Context arg0, final Intent arg1) {
	mail.finish();
	AppState.reminderActive = false;
	if (EASSync.menuCounter == 3)
	    EASSync.menuCounter = 1;
    }
}
