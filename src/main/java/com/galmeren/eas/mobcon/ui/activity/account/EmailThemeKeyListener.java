/*
 * Key handler for the email-theme dialog that, on Back, rereads EMAIL_THEME from the current
 * account's settings table and restores both SettingsExpList.emailTheme and the checked row. If
 * that read fails, restoreDefaults runs instead. The finally block then closes the cursor and
 * database, reloads the account when reloadPending is set, and dismisses the dialog. Every return
 * gives false.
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

final class EmailThemeKeyListener implements DialogInterface.OnKeyListener {
    final SettingsExpList list;

    EmailThemeKeyListener(SettingsExpList list) {
        this.list = list;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        AccountDatabase database = new AccountDatabase(this.list.context);
        // Declared outside the try so the finally block can close it; it stays null when the key
        // is not Back or getAccounts throws.
        Cursor cursor=null;
        try {
            // Back key: restore the saved choice
            if(keyCode == 4) {
                try {
                    ListView listView = ((android.app.AlertDialog)dialog).getListView();
                    listView.getCheckedItemPositions();
                    Context context = this.list.context;
                    cursor = database.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
                    cursor.moveToFirst();
                    this.list.emailTheme = cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_THEME"));
                    listView.setItemChecked(this.list.emailTheme, true);
                    return false;
                } catch (Exception e) {
                    SettingsExpList.restoreDefaults(this.list);
                    e.printStackTrace();
                    return false;
                }
            }

            return false;
        } finally {
			if (cursor != null) {
				cursor.close();
			}
            database.close();
            // The reload and the dismiss happen only for Back, after the database is closed,
            // whether or not the read succeeded.
            if(keyCode == 4 && this.list.reloadPending) {
                SettingsExpList.reloadAccount(this.list);
            }

            if(keyCode == 4 && dialog != null) {
                dialog.dismiss();
            }

        }
    }
}
