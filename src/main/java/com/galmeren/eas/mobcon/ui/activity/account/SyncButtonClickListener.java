/*
 * Handles the sync button of AccountSettings according to its action. Action 5 starts a restore.
 * Actions 6 and 31 purge the account's stored data and rebuild its periodic sync schedules before
 * reloading the dialog. The button is made non-clickable first and is not made clickable again
 * here, and the database helper passed to the constructor is used but not closed.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class SyncButtonClickListener implements android.view.View.OnClickListener
{

	SyncButtonClickListener(AccountSettings accountsettings, Button button1, AccountDatabase accountdatabase)
	{
		super();
		accountSettings = accountsettings;
		button = button1;
		dbHelper = accountdatabase;
	}

	@Override
    public final void onClick(View view)
    {
        int i;
        // Disabled before the switch, so it stays disabled for actions that have no case here too.
        button.setClickable(false);
        i = 0;
        switch(accountSettings.action)
        {
        case 5: // '\005'
            accountSettings.startSyncRestore();
            return;

        case 6: // '\006'
        case 31: // '\037'
            if(accountSettings.validateInput())
            {
                // The trimmed email becomes HashUtil.defaultKey before purgeAccountData runs and
                // before currentKeyHash is read below.
                HashUtil.defaultKey = accountSettings.account.getEmail().trim();
                AccountManager accountmanager = AccountManager.getInstance();
                Context context1 = accountSettings.context;
                accountmanager.purgeAccountData(context1, HashUtil.defaultKey);
                accountSettings.onAccountCleared();
                int j = 0;
                try
                {
                	AccountDatabase accountdatabase = dbHelper;
                    Context context = accountSettings.context;
                    // Any exception leaves j at 0, which is treated as an empty table.
                    j = accountdatabase.countRows((new StringBuilder("DB_EAS_PERIODIC_SYNC")).append(HashUtil.currentKeyHash()).toString());
                }
                catch(Exception exception) { }
                // i stays 0 when rows exist and takes j otherwise, so saveSyncSchedules runs
                // whenever j is zero or more. For example, j = 3 deletes the three rows and then
                // saves new schedules.
                if(j > 0)
                	dbHelper.deleteAllRows((new StringBuilder("DB_EAS_PERIODIC_SYNC")).append(HashUtil.currentKeyHash()).toString());
                else
                    i = j;
                if(i == 0)
                    accountSettings.saveSyncSchedules();
                accountSettings.reloadDialog();
            }
            return;
        }
    }

    final AccountSettings accountSettings;
    private final Button button;
    private final AccountDatabase dbHelper;
}
