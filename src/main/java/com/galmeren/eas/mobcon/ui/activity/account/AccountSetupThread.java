/*
 * Saves the account being edited in AccountSettings on a background thread, between
 * AppState.beginWork and endWork. It first marks the email as not pinging, not scheduled for sync
 * and true in HashUtil.cache. When both server names are set, it wipes the data stored under
 * HashUtil.defaultKey and silences notifications. It then replaces the periodic sync rows for the
 * email, fills in defaults, saves the account through PolicyManager, encodes the password and
 * signals onAccountSaved.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProviderList;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.mobcon.service.SyncScheduler;

final class AccountSetupThread extends Thread
{

	AccountSetupThread(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void run()
    {
        AccountDatabase accountdatabase;
        accountdatabase = new AccountDatabase(accountSettings.context);
        try {
            try {
                // A failing beginWork is only printed, so setup still runs, and endWork in finally
                // runs either way.
                AppState.beginWork();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            PingManager.accountPingEnabled.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
            SyncScheduler.syncFlags.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
            HashUtil.cache.put(accountSettings.account.getEmail(), Boolean.valueOf(true));
            boolean isSetupComplete = EASSync.accountSetupNeeded;
            accountSettings.account.setRememberPin(24);
            // Old data is wiped only when both the edited server name and the account's server
            // name are non-blank.
            if(accountSettings.serverName.trim().length() > 0 && accountSettings.account.getServerName().trim().length() > 0)
            {
                NotificationManager notificationmanager = (NotificationManager)accountSettings.getSystemService("notification");
                notificationmanager.cancelAll();
                try
                {
                    // Any exception from checking or stopping the player is ignored, so the wipe
                    // still happens.
                    if(PingService.player.isPlaying())
                        PingService.player.stop();
                }
                catch(Exception exception8) { }
                AccountManager.getInstance().wipeAccount(accountSettings.context, HashUtil.defaultKey);
                accountSettings.onAccountCleared();
            }

            int rowCount = 0;
            try {
                Context context = accountSettings.context;
                // The table name is "DB_EAS_PERIODIC_SYNC" plus the hash of the email, and an
                // SQLiteException here leaves rowCount at 0.
                rowCount = accountdatabase.countRows("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(accountSettings.account.getEmail()));
            } catch (SQLiteException sqliteexception) { }
            if (rowCount > 0) {
                accountdatabase.deleteAllRows("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(accountSettings.account.getEmail()));
                rowCount = 0;
            }
            // rowCount is 0 here whenever countRows returned zero or more or threw, so new
            // schedules are saved after any old rows are removed.
            if (rowCount == 0)
                accountSettings.saveSyncSchedules();

            // A blank domain sets protocol version "2.5" before the save below.
            if(accountSettings.account.getDomain().trim().length() == 0)
                accountSettings.account.setProtocolVersion("2.5");
            accountSettings.account.setAccountType(ProviderList.accountType);
            PolicyManager.saveAccount(accountSettings.account, accountSettings.context);
            com.galmeren.conemail.provider.Account account1 = new com.galmeren.conemail.provider.Account();
            try {
            	// A failing open is printed and execution continues to the password lookup.
            	account1.open();
            } catch (Exception exception9) {
                exception9.printStackTrace();
            }
            // Store the password encoded unless it is already known in encoded form
            if(accountSettings.account.getPassword() != null && account1.findByPassword(accountSettings.account.getPassword()) == null)
                accountSettings.account.setPassword(account1.encodePassword(accountSettings.account.getPassword()));
            account1.close();
            // Reached only if nothing above threw, while the database close and endWork in finally
            // run either way.
            accountSettings.onAccountSaved();
        } finally {
            accountdatabase.close();
            AppState.endWork();
        }
    }

    final AccountSettings accountSettings;
}
