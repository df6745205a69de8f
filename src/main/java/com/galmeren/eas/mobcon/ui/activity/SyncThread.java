/*
 * Runs an immediate sync on its own thread: it disables ping for the account, sets its
 * HashUtil.cache entry and clears its SyncScheduler flag, then calls grid.runSync and reloads the
 * initial sync date.
 */
package com.galmeren.eas.mobcon.ui.activity;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;

/**
 * Run immediately triggered synchronization in separate thread.
 */
final class SyncThread extends Thread {
	final MenuGrid grid;
	
	SyncThread(MenuGrid menuGrid){
		this.grid = menuGrid;
	}
	public final void run() {
		try {
			PingManager.accountPingEnabled.put(grid.account.getEmail(), Boolean.FALSE);
			HashUtil.cache.put(grid.account.getEmail(), Boolean.TRUE);
			SyncScheduler.syncFlags.put(grid.account.getEmail(), Boolean.FALSE);
			
			boolean accountSetupNeeded = EASSync.accountSetupNeeded;
			grid.runSync();
			grid.loadInitSyncDate();
		} catch (Exception e) {
			PingManager.accountPingEnabled.put(grid.account.getEmail(), Boolean.TRUE);
			HashUtil.cache.put(grid.account.getEmail(), Boolean.FALSE);
			e.printStackTrace();
		}
	}
}
