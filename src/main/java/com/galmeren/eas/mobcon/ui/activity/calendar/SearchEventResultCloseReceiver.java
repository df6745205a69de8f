/*
 * Broadcast receiver that finishes the search result screen and clears AppState.reminderActive. It
 * resets EASSync.menuCounter to 1 when it equals 3 and leaves any other value alone.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class SearchEventResultCloseReceiver extends BroadcastReceiver {
    final SearchEventResult result;

    SearchEventResultCloseReceiver(SearchEventResult s) {
        result = s;
    }

    public final void onReceive(Context context, Intent intent) {
        result.finish();
        com.galmeren.eas.sorting.AppState.reminderActive = false;
        if (EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }
    }
}
