package com.galmeren.eas.sync2;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;

import android.util.Log;

final class SyncStartThread extends Thread {
	final SyncController owner;

	SyncStartThread(SyncController owner) {
		this.owner = owner;
	}

	/**
	 * Sets this account's ping, cache and sync-flag entries before the start sync runs; any
	 * exception is logged, switches ping back on and ends the thread.
	 */
	public final void run() {
		try {
			PingManager.accountPingEnabled.put(owner.account.getAccountId(), false);
			HashUtil.cache.put(owner.account.getAccountId(), true);
			SyncScheduler.syncFlags.put(owner.account.getAccountId(), false);
			SyncController.runStartSync(owner);
		} catch (Exception e) {
			Log.e("SyncStartThread", "Start sync failed", e);
			PingManager.accountPingEnabled.put(owner.account.getAccountId(), true);
			HashUtil.cache.put(owner.account.getAccountId(), false);
		}
	}
}
