/*
 * Background thread that, for the owner's account id, turns ping off, sets the cache flag and
 * clears the scheduler flag, then runs the launch sync and resets pending state.
 */
package com.galmeren.eas.sync2;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;

final class SyncLaunchThread extends Thread {
	final SyncController owner;

	SyncLaunchThread(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			PingManager.accountPingEnabled.put(owner.account.getAccountId(), false);
			HashUtil.cache.put(owner.account.getAccountId(), true);
			SyncScheduler.syncFlags.put(owner.account.getAccountId(), false);
			SyncController.runLaunchSync(owner);
			SyncController.resetPending(owner);
		} catch (Exception e) {
			e.printStackTrace();
			PingManager.accountPingEnabled.put(owner.account.getAccountId(), true);
			HashUtil.cache.put(owner.account.getAccountId(), false);
		}
	}
}
