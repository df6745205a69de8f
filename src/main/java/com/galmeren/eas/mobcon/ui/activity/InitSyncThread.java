/*
 * Background thread that, for the grid's account id, sets PingManager.accountPingEnabled to false,
 * HashUtil.cache to true and SyncScheduler.syncFlags to false, then runs
 * MenuGrid.loadInitSyncDate. Any exception ends the thread quietly.
 */
package com.galmeren.eas.mobcon.ui.activity;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.mobcon.service.SyncScheduler;

final class InitSyncThread extends Thread
{
	final MenuGrid grid;

	InitSyncThread(MenuGrid me)
	{
		this.grid = me;
	}

	@Override
	public final void run()
	{
		try {
			PingManager.accountPingEnabled.put(this.grid.account.getId(), Boolean.valueOf(false));
			HashUtil.cache.put(this.grid.account.getId(), Boolean.valueOf(true));
			SyncScheduler.syncFlags.put(this.grid.account.getId(), Boolean.valueOf(false));
			boolean accountSetupNeeded = EASSync.accountSetupNeeded;
			MenuGrid.loadInitSyncDate(this.grid);
			return;
		}catch (Exception e) {
		}
	}
}
