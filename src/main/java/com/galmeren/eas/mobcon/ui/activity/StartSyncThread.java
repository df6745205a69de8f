/*
 * Background thread that sets the grid account's entries in PingManager.accountPingEnabled
 * (false), HashUtil.cache (true) and SyncScheduler.syncFlags (false), then calls
 * MenuGrid.syncAllCollections. It catches no exception.
 */
package com.galmeren.eas.mobcon.ui.activity;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.mobcon.service.SyncScheduler;

final class StartSyncThread extends Thread
{
	final MenuGrid grid;

	StartSyncThread(MenuGrid me)
	{
		this.grid = me;
	}

	@Override
	public final void run()
	{
		PingManager.accountPingEnabled.put(this.grid.account.getId(), Boolean.valueOf(false));
		HashUtil.cache.put(this.grid.account.getId(), Boolean.valueOf(true));
		SyncScheduler.syncFlags.put(this.grid.account.getId(), Boolean.valueOf(false));
		boolean accountSetupNeeded = EASSync.accountSetupNeeded;
		MenuGrid.syncAllCollections(this.grid);
	}
}
