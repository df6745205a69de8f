/*
 * Broadcast receiver that closes the reminder settings screen and clears AppState.reminderActive.
 * When EASSync.menuCounter is 3 it resets it to 1; other values stay as they are.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class ReminderSettingsCloseReceiver extends BroadcastReceiver {
    final ReminderSettings settings;

    ReminderSettingsCloseReceiver(ReminderSettings s) {
        settings = s;
    }

    public final void onReceive(Context context, Intent intent) {
        settings.finish();
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
