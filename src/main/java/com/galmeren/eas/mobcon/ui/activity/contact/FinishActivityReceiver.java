/*
 * Broadcast receiver that closes the universal contacts screen, clears AppState.reminderActive,
 * and moves EASSync.menuCounter from 3 back to 1, leaving any other counter value unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class FinishActivityReceiver extends BroadcastReceiver {
    final UniversalContacts contacts;

    FinishActivityReceiver(UniversalContacts universalcontacts) {
        super();
        contacts = universalcontacts;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        contacts.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
