/*
 * On any broadcast it is registered for, closes the search mail list and sets
 * AppState.reminderActive to false. EASSync.menuCounter is reset to 1 only when it equals 3; any
 * other value is left unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class SearchMailReceiver extends BroadcastReceiver {
    final SearchMailList mailList;

    SearchMailReceiver(SearchMailList m) {
        super();
        this.mailList = m;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.mailList.finish();
        AppState.reminderActive = false;
        if(EASSync.menuCounter == 3) {
            EASSync.menuCounter = 1;
        }

    }
    
}
