/*
 * Runs the full sync off the calling thread: it first disables ping for the default account in
 * PingManager, then calls FullSync.performSync with the owning screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;

class FullSyncThread extends Thread {

	private final FullSync fullSync;
	
	FullSyncThread(FullSync parent)	{
		this.fullSync = parent;
	}
	
	public void run(){
		 PingManager.accountPingEnabled.put(HashUtil.defaultKey, false);
		 boolean serviceFlag = EASSync.serviceStarted;
		FullSync.performSync(fullSync);
	}
}
