/*
 * Confirm handler for the default-schedule prompt. It reloads the list items, drops the current
 * account's periodic-sync table, clears the saved AppState and refreshes the list, always closing
 * the database.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class ScheduleConfirmListener implements DialogInterface.OnClickListener {
    final ScheduleItemClickListener owner;

    ScheduleConfirmListener(ScheduleItemClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AccountDatabase database = new AccountDatabase(this.owner.list.context);

        try {
            // reloadItems runs before the table is dropped; if any step throws, the later steps
            // are skipped and the error is only logged.
            this.owner.list.reloadItems();
            Context context = this.owner.list.context;
            database.dropAccount("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash());
            AppState state = this.owner.list.appState;
            AppState.clearState(this.owner.list.context);
            this.owner.list.refreshList();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            database.close();
        }

    }
}
