/*
 * When it receives a broadcast, closes the contact compose screen and clears
 * AppState.reminderActive. It also moves EASSync.menuCounter from 3 to 1 and leaves every other
 * value unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class FinishReceiver extends BroadcastReceiver { 

    FinishReceiver(ContactCompose contactcompose) { 
        super(); 
        contactCompose = contactcompose;
    }

    @Override
    public final void onReceive(Context context, Intent intent) { 
        contactCompose.finish();
        AppState.reminderActive = false;
        if(EASSync.menuCounter == 3) 
        EASSync.menuCounter = 1;
    }
	final ContactCompose contactCompose;

}
