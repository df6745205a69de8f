/*
 * Broadcast receiver that closes ViewContact on any intent, clears AppState.reminderActive, and
 * resets EASSync.menuCounter from 3 to 1, leaving other values alone, just as
 * FinishActivityReceiver does for the list.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ViewContactReceiver extends BroadcastReceiver {
    final ViewContact contact;

    ViewContactReceiver(ViewContact viewcontact) {
        super();
        contact = viewcontact;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        contact.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
