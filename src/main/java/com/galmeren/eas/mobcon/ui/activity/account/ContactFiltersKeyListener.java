/*
 * Key handler for the contact-filter dialog that, on Back, rereads the saved CONTACT_FILTERS value
 * from the current account's settings table. It puts that value back in
 * SettingsExpList.contactFilters and rechecks that row, replacing any unsaved pick. Each return
 * gives false, so the key still goes on to the dialog's default handling.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class ContactFiltersKeyListener implements DialogInterface.OnKeyListener {
    final SettingsExpList list;

    ContactFiltersKeyListener(SettingsExpList list) {
        this.list = list;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Opened for every key event and closed in the outer finally on each return path,
        // including the early returns inside the Back branch.
        AccountDatabase database = new AccountDatabase(this.list.context);

        boolean handled;
        try {
            // Back key: restore the saved choice
            if(keyCode == 4) {
                try {
                    ListView listView = ((android.app.AlertDialog)dialog).getListView();
                    listView.getCheckedItemPositions();
                    Context context = this.list.context;
                    Cursor cursor = database.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
                    try {
                        // Only the first cursor row is read; on an empty cursor getInt throws, and
                        // the catch below logs it and returns false.
                        cursor.moveToFirst();
                        this.list.contactFilters = cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_FILTERS"));
                    } finally {
                        cursor.close();
                    }
                    listView.setItemChecked(this.list.contactFilters, true);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    handled = false;
                    return handled;
                }
            }

            handled = false;
        } finally {
            database.close();
        }

        return handled;
    }
}
