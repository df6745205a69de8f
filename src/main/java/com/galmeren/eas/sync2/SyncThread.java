/*
 * For the owner's account id, disables ping, sets the cache flag and clears the scheduler flag in
 * three static maps, then calls runSync on this thread without catching exceptions.
 */
package com.galmeren.eas.sync2;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;

/**
 * Thread that performs synchronization
 */
final class SyncThread extends Thread {
	final SyncController owner;

	SyncThread(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		PingManager.accountPingEnabled.put(owner.account.getAccountId(), false);
		HashUtil.cache.put(owner.account.getAccountId(), true);
		SyncScheduler.syncFlags.put(owner.account.getAccountId(), false);
		SyncController.runSync(owner);
	}
}
