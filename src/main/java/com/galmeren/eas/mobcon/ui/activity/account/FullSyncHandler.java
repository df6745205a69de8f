/*
 * Routes sync messages for the full sync screen. Code 0 records the failure and its error text on
 * FullSync, releases the wake lock and restarts background sync through PingService with
 * START_SYNC for the default account. Code 145 hands completion to FullSync.finishSync. Every
 * other code is forwarded to the progress view unless alerts are suppressed.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.sorting.HashUtil;

class FullSyncHandler extends Handler {
	
	final private FullSync fullSync;
	
	FullSyncHandler(FullSync parent)	{
		this.fullSync = parent;
	}
	
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			fullSync.syncFailed = true;
			fullSync.lastError = msg.getData().getString("errMsg");
			fullSync.finishActivity(9);
			fullSync.releaseWakeLock();
			Intent startService = new Intent(fullSync.activityContext, PingService.class);
            startService.setAction("START_SYNC");
            startService.putExtra("EMAIL", HashUtil.defaultKey);
            fullSync.activityContext.startService(startService);
			break;
		case 145:
			FullSync.finishSync(fullSync);
			break;
		default:
			if(!EASSync.suppressAlerts)
				ProgressView.handler.sendEmptyMessage(msg.what);
			break;
		}
	}
}
