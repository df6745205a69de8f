/*
 * Dialog confirm handler that turns on the sync mode of the current tab in the account settings
 * table, then adds or saves the periodic sync entry and opens the schedule list. The tab named
 * "tab_SYNC" writes PERIODIC_SYNC=1; any other tab writes DIRECT_PUSH=1. Both branches write to a
 * table named "DB_EAS_SETTINGS" with the current key hash appended.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class SyncModeConfirmListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settingsScreen;
    private final AccountDatabase database;
    SyncModeConfirmListener(AutosyncTimeSettings settingsscreen, AccountDatabase accountdatabase)
    {
        settingsScreen = settingsscreen;
        database = accountdatabase;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        if(AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC"))
        {
            // tempKeys and tempValues are shared arrays on the settings screen. They must already
            // exist with at least one slot. Only slot 0 is overwritten, and any other slots go to
            // updateRows as they are.
            settingsScreen.tempKeys[0] = "PERIODIC_SYNC";
            settingsScreen.tempValues[0] = "1";
            AccountDatabase s = database;
            Context context = settingsScreen.context;
            // The table name is built on each click, so it follows whatever key hash is current at
            // that moment.
            String s1 = "DB_EAS_SETTINGS" + HashUtil.currentKeyHash();
            s.updateRows(s1, settingsScreen.tempKeys, settingsScreen.tempValues);
        } else
        {
            settingsScreen.tempKeys[0] = "DIRECT_PUSH";
            settingsScreen.tempValues[0] = "1";
            AccountDatabase s2 = database;
            Context context2 = settingsScreen.context;
            String s3 = "DB_EAS_SETTINGS" + HashUtil.currentKeyHash();
            s2.updateRows(s3, settingsScreen.tempKeys, settingsScreen.tempValues);
        }
        // A startTimeExtra of -1 calls addPeriodicSync; any other value calls savePeriodicSync.
        if(settingsScreen.startTimeExtra == -1)
            settingsScreen.addPeriodicSync();
        else
            settingsScreen.savePeriodicSync();
        // Runs in both branches, after the settings write and the add or save step.
        settingsScreen.openScheduleList(settingsScreen.context);
    }
}
