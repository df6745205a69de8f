/*
 * Thread that sets this account's ping entry to false, its cache entry to true and its scheduler
 * flag to false, then runs the retry sync; no exception is caught, so a throw leaves those entries
 * as set.
 */
package com.galmeren.eas.sync2;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;

final class SyncRetryThread extends Thread {
	final SyncController owner;

	SyncRetryThread(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		PingManager.accountPingEnabled.put(owner.account.getAccountId(), false);
		HashUtil.cache.put(owner.account.getAccountId(), true);
		SyncScheduler.syncFlags.put(owner.account.getAccountId(), false);
		SyncController.runRetrySync(owner);
	}
}
