/*
 * Broadcast receiver that finishes the search event screen and sets AppState.reminderActive to
 * false. It sets EASSync.menuCounter back to 1 only if it is 3.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class SearchEventCloseReceiver extends BroadcastReceiver {
    final SearchEvent event;

    SearchEventCloseReceiver(SearchEvent s) {
        event = s;
    }

    public final void onReceive(Context context, Intent intent) {
        event.finish();
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
