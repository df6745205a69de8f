/*
 * On a background thread, marks the account's email as not pinging, true in HashUtil.cache and not
 * scheduled for sync, the same three entries AccountSetupThread sets. It then calls resetSyncState
 * on AccountSettings after those flags are in place.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class SyncStateResetThread extends Thread
{

	SyncStateResetThread(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void run()
    {
        PingManager.accountPingEnabled.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
        HashUtil.cache.put(accountSettings.account.getEmail(), Boolean.valueOf(true));
        SyncScheduler.syncFlags.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
        boolean isSetupComplete = EASSync.accountSetupNeeded;
        accountSettings.resetSyncState();
    }

    final AccountSettings accountSettings;
}
