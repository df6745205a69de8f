/*
 * Writes the in-memory SettingsExpList.contactFilters value to the CONTACT_FILTERS column of the
 * current account's settings table.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class SaveContactFiltersListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    SaveContactFiltersListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AccountDatabase database = new AccountDatabase(this.list.context);

        try {
            // columns and values are parallel arrays; for example, contactFilters 1 is passed as
            // the string "1" for CONTACT_FILTERS.
            String[] values = new String[1];
            String[] columns = new String[]{"CONTACT_FILTERS"};
            values[0] = String.valueOf(this.list.contactFilters);
            Context context = this.list.context;
            database.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), columns, values);
        } catch (Exception e) {
            // A failed write is only logged; the in-memory value stays, and the finally block
            // still closes the database.
            e.printStackTrace();
        } finally {
            database.close();
        }

    }
}
