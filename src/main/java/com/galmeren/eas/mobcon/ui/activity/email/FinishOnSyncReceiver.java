/*
 * Broadcast receiver that closes the compose screen when its broadcast arrives, clears the shared
 * reminder flag and moves the shared menu counter from 3 back to 1.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class FinishOnSyncReceiver extends BroadcastReceiver {
    final ComposeEmail activity;

    FinishOnSyncReceiver(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
        AppState.reminderActive = false;
        // Only the value 3 is reset; any other counter value is left unchanged.
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
