/*
 * Runs one task sync off the UI thread while holding a wake lock stored on taskView.wakeLock. If
 * provisioning was requested, it provisions first. A wiped device then reports an error straight
 * to resultHandler; otherwise a SyncRequest with command 149 is submitted to the account's
 * SyncDispatcher, which answers through the same handler. On that submit path the lock is released
 * only by TaskSyncResultHandler, when a result message arrives.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

final class TaskSyncThread extends Thread {

	public void run() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		PowerManager powermanager = (PowerManager) taskView
				.getSystemService(Context.POWER_SERVICE);
		taskView.wakeLock = powermanager.newWakeLock(1, "RemoSync Tag");
		taskView.wakeLock.acquire();
		try {
			taskView.syncing = true;
            if (taskView.needsProvisioning) {
                // The flag is cleared before provisioning, so a SyncException from provisioning
                // does not make the next run provision again unless the handler sets the flag once
                // more.
                taskView.needsProvisioning = false;
                SyncHelper.initialize(taskView.getApplication(), taskView.account.getEmail());
                SyncHelper.provision(taskView.account, null);
            }
			if (PolicyManager.deviceWiped) {
				taskView.finishActivity(3);
				taskView.wakeLock.release();
				bundle.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				taskView.resultHandler.sendMessage(message);
			} else {
				SyncRequest syncrequest = new SyncRequest();
				syncrequest.account = taskView.account;
				syncrequest.handler = taskView.resultHandler;
				syncrequest.context = taskView.context;
				syncrequest.application = taskView.getApplication();
				syncrequest.command = 149;
				syncrequest.syncState = taskView.syncState;
				syncrequest.syncOptions = taskView.syncOptions;
				SyncDispatcher.forAccount(taskView.account.getEmail()).submit(syncrequest);
			}
		} catch (SyncException syncexception1) {
			taskView.finishActivity(3);
			taskView.wakeLock.release();
			bundle.putString("errMsg", syncexception1.getMessage());
			message.setData(bundle);
			message.what = 0;
			taskView.resultHandler.sendMessage(message);
		}
	}

	final TaskView taskView;

	TaskSyncThread(TaskView taskview) {
		super();
		taskView = taskview;
	}
}
