/*
 * Background thread that enables ping for the EASSync account, marks it in HashUtil.cache and
 * resets its SyncScheduler flag to false, then calls EASSync.onSetupComplete. All three maps are
 * keyed by the account's email address.
 */
package com.galmeren.eas.mobcon.ui.activity;

import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class SyncStartThread extends Thread {
	final EASSync sync;

	SyncStartThread(final EASSync paramSync) {
		this.sync=paramSync;
	}

	public final void run() {
		PingManager.accountPingEnabled.put(this.sync.syncAccount.getEmail(), Boolean.valueOf(true));
		HashUtil.cache.put(this.sync.syncAccount.getEmail(), Boolean.valueOf(true));
		SyncScheduler.syncFlags.put(this.sync.syncAccount.getEmail(), Boolean.valueOf(false));
		final boolean setupNeeded=EASSync.accountSetupNeeded;
		EASSync.onSetupComplete(this.sync);
	}

}
