/*
 * Broadcast receiver that closes the Customschedule screen on any intent it receives. It also
 * clears the static AppState.reminderActive flag and moves EASSync.menuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ReceiverFinishListener extends BroadcastReceiver
{

    ReceiverFinishListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    public final void onReceive(Context context, Intent intent)
    {
        customschedule.finish();
        AppState.reminderActive = false;
        // Any menuCounter value other than 3 is left unchanged.
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }

    final Customschedule customschedule;
}
