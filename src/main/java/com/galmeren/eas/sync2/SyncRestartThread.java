/*
 * Runs the Contacts sync in the background after startContactsSync has opened the progress screen
 * under request code 9. It first marks the account in the PingManager, HashUtil and SyncScheduler
 * maps, takes a fresh partial wake lock, and provisions once if wipeCheckPending is set. On
 * success it restores the ping and cache entries, starts PingService with START_SYNC, closes the
 * progress screen and posts what 10 with a Msg string to syncHandler. A wiped device or a
 * SyncException instead posts what 9 with errMsg.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.exception.SyncException;

final class SyncRestartThread extends Thread
{
	final SyncController controller;	
	
	SyncRestartThread(SyncController controller)
	{
		
		super();
		this.controller = controller;
	}
	
	
	public final void run()
	{
		PingManager.accountPingEnabled.put(controller.account.getEmail(), Boolean.FALSE);
		HashUtil.cache.put(controller.account.getEmail(), Boolean.TRUE);
		SyncScheduler.syncFlags.put(controller.account.getEmail(), Boolean.FALSE);	
		
		boolean show = EASSync.accountSetupNeeded;
		
		// Releases any lock left by an earlier run before the field is replaced, so that lock does
		// not stay held.
		controller.releaseWakeLock();		
		
		controller.wakeLock = null;
		PowerManager pm = (PowerManager)controller.activity.getSystemService(Context.POWER_SERVICE);
		controller.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		controller.wakeLock.acquire();
		// Only this run's lock is released at the end: the handler may already have started a new
		// run that holds its own lock in controller.wakeLock.
		final PowerManager.WakeLock lock = controller.wakeLock;
		
		try
		{
			// Cleared before provisioning so that only this run provisions for the pending
			// request.
			if(controller.wipeCheckPending)
			{
				controller.wipeCheckPending = false;
				SyncHelper.initialize(controller.activity.getApplication());
				SyncHelper.provision(controller.account,controller.uiHandler);
			}
					
			Message msg = new Message();
			Bundle bundle = new Bundle();
			
			if(PolicyManager.deviceWiped)
			{	
				// Closes the ProgressView that startContactsSync opened with request code 9, and
				// drops the lock before the handler is told.
				controller.activity.finishActivity(9);
				controller.releaseWakeLock();
				
			
				String errMsg = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
				
				bundle.putString("errMsg", errMsg);						
				msg.setData(bundle);
				msg.what = 9;
				controller.syncHandler.sendMessage(msg);
			}
			else
			{
				SyncHelper.initialize(controller.activity.getApplication());
				
				SyncHelper.syncContacts(controller.account,controller.uiHandler);
				
				// Reached only after syncContacts returns without throwing; the ping and cache
				// entries set at the start are turned back here.
				PingManager.accountPingEnabled.put(controller.account.getEmail(), Boolean.TRUE);
				HashUtil.cache.put(controller.account.getEmail(), Boolean.FALSE);
				Intent syncIntent = new Intent(controller.appContext, PingService.class);
				syncIntent.setAction("START_SYNC");
				controller.appContext.startService(syncIntent);
				
				controller.activity.finishActivity(9);
				controller.releaseWakeLock();
								
				String msgText = controller.activity.getString(R.string.sync_completed_msg);
				bundle.putString("Msg", msgText);						
				msg.setData(bundle);	
				msg.what = 10;
				controller.syncHandler.sendMessage(msg);
			}
		}
		catch(SyncException ex)
		{
			controller.activity.finishActivity(9);
			controller.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			
			String errMsg = ex.getMessage();
			
			bundle.putString("errMsg", errMsg);						
			msg.setData(bundle);
			msg.what = 9;
			controller.syncHandler.sendMessage(msg);
			// Ping is restarted after a failed sync as well.
			Intent syncIntent = new Intent(controller.appContext, PingService.class);
			syncIntent.setAction("START_SYNC");
			controller.appContext.startService(syncIntent);			
		}	
		finally
		{
			if(lock.isHeld())
			{
				lock.release();
			}
		}
	}	
}
