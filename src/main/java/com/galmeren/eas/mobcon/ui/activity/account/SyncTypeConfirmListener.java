/*
 * Dialog confirm handler that switches the account from one sync mode to the other. It first adds
 * or saves the periodic sync entry, then writes two single-key updates to the table named
 * "DB_EAS_SETTINGS" plus the current key hash, and finally opens the schedule list. The static
 * AutosyncTimeSettings.pendingAction sets the direction: 1 turns DIRECT_PUSH off and PERIODIC_SYNC
 * on, and any other value turns PERIODIC_SYNC off and DIRECT_PUSH on.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class SyncTypeConfirmListener implements android.content.DialogInterface.OnClickListener {
    final AutosyncTimeSettings settingsScreen;
    private final AccountDatabase database;
    SyncTypeConfirmListener(AutosyncTimeSettings settingsscreen, AccountDatabase accountdatabase)
    {
        settingsScreen = settingsscreen;
        database = accountdatabase;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The add or save step runs before the settings writes here, the reverse of
        // SyncModeConfirmListener. A startTimeExtra of -1 calls addPeriodicSync and any other
        // value calls savePeriodicSync.
        if(settingsScreen.startTimeExtra == -1)
            settingsScreen.addPeriodicSync();
        else
            settingsScreen.savePeriodicSync();
        // pendingAction is static, so it holds whatever value was last set, not a value tied to
        // this screen instance.
        if(AutosyncTimeSettings.pendingAction == 1)
        {
            // The first update reuses the screen's existing arrays and overwrites only slot 0.
            // Those arrays must therefore already hold at least one slot.
            settingsScreen.tempKeys[0] = "DIRECT_PUSH";
            settingsScreen.tempValues[0] = "0";
            AccountDatabase s = database;
            Context context = settingsScreen.context;
            String s1 = "DB_EAS_SETTINGS" + HashUtil.currentKeyHash();
            s.updateRows(s1, settingsScreen.tempKeys, settingsScreen.tempValues);
            settingsScreen.tempKeys = null;
            settingsScreen.tempValues = null;
            // New one-slot arrays replace the shared ones, so the second update carries exactly
            // one key. The screen keeps these new arrays after the click.
            settingsScreen.tempKeys = new String[1];
            settingsScreen.tempValues = new String[1];
            settingsScreen.tempKeys[0] = "PERIODIC_SYNC";
            settingsScreen.tempValues[0] = "1";
            AccountDatabase s2 = database;
            Context context2 = settingsScreen.context;
            String s3 = "DB_EAS_SETTINGS" + HashUtil.currentKeyHash();
            s2.updateRows(s3, settingsScreen.tempKeys, settingsScreen.tempValues);
        } else
        {
            // The same two-step pattern runs in the other direction: the first write turns
            // PERIODIC_SYNC off, and the second turns DIRECT_PUSH on.
            settingsScreen.tempKeys[0] = "PERIODIC_SYNC";
            settingsScreen.tempValues[0] = "0";
            AccountDatabase s4 = database;
            Context context4 = settingsScreen.context;
            String s5 = "DB_EAS_SETTINGS" + HashUtil.currentKeyHash();
            s4.updateRows(s5, settingsScreen.tempKeys, settingsScreen.tempValues);
            settingsScreen.tempKeys = null;
            settingsScreen.tempValues = null;
            // As in the first branch, fresh one-slot arrays make the second update hold only the
            // DIRECT_PUSH key.
            settingsScreen.tempKeys = new String[1];
            settingsScreen.tempValues = new String[1];
            settingsScreen.tempKeys[0] = "DIRECT_PUSH";
            settingsScreen.tempValues[0] = "1";
            AccountDatabase s6 = database;
            Context context6 = settingsScreen.context;
            String s7 = "DB_EAS_SETTINGS" + HashUtil.currentKeyHash();
            s6.updateRows(s7, settingsScreen.tempKeys, settingsScreen.tempValues);
        }
        // Runs in both branches, after both settings writes.
        settingsScreen.openScheduleList(settingsScreen.context);
    }
}
