/*
 * On each broadcast it receives, finishes AccountSettings, clears AppState.reminderActive and
 * moves EASSync.menuCounter from 3 back to 1. Other menuCounter values are left as they are.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class FinishReceiver extends BroadcastReceiver
{

	FinishReceiver(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void onReceive(Context context, Intent intent)
    {
        accountSettings.finish();
        AppState.reminderActive = false;
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }

    final AccountSettings accountSettings;
}
