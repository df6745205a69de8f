/*
 * On any broadcast it is registered for, closes PasswordEntry, clears AppState.reminderActive and
 * moves EASSync.menuCounter from 3 back to 1. Other values are left unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class PasswordEntryReceiver extends BroadcastReceiver {
    final PasswordEntry entry;

    PasswordEntryReceiver(PasswordEntry passwordEntry) {
        this.entry = passwordEntry;
    }

    public final void onReceive(Context context, Intent intent) {
        this.entry.finish();
        AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
