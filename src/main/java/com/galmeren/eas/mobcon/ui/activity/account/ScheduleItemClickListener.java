/*
 * Handles taps in the schedule list. Row 0 opens Customschedule for a result with request code 1.
 * Row 1 asks whether to turn the default schedule on, unless it is already on, as judged by the
 * DIRECT_PUSH and PERIODIC_SYNC flags in the account's settings table plus AppState.isActive.
 * Confirming the prompt hands control to ScheduleConfirmListener.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

final class ScheduleItemClickListener implements AdapterView.OnItemClickListener {
    final ScheduledList list;

    ScheduleItemClickListener(ScheduledList list) {
        this.list = list;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Opened before the row check so the finally block closes it on every path, including rows
        // 0 and above 1, which never query it.
        AccountDatabase database = new AccountDatabase(this.list.context);

        try {
            String logMessage = "adptrView::" + Integer.toString(position) + ":::" + Long.toString(id) + ":::" + Integer.toString(view.getId());
            ScheduledList.logDebug();
            if(position == 0) {
                Intent intent = new Intent(this.list.context, Customschedule.class);
                this.list.startActivityForResult(intent, 1);
                return;
            } else if(position != 1) {
                return;
            }

            boolean active = AppState.isActive(this.list.context);
            ScheduledList.logDebug();
            Context context = this.list.context;
            Cursor cursor = database.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
            cursor.moveToFirst();
            int directPush = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
            int periodicSync = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
            cursor.close();
            // Nothing to ask when the default schedule is already on
            if(directPush == 1 && periodicSync == 1 && active) {
                return;
            }

            (new AlertDialog.Builder(this.list)).setTitle(R.string.Alert).setIcon(17301543).setMessage("Default schedule will be turned ON, Proceed?").setPositiveButton(17039370, new ScheduleConfirmListener(this)).setNegativeButton(R.string.cancel_button, new ScheduleCancelListener(this)).create().show();
            return;
        } finally {
            database.close();
        }

    }
}
