/*
 * Receives sync results for TaskView on the handler's thread, keyed by message.what. 149 stores
 * the dispatcher's new sync state, 0 handles an error message, and 1 shows a toast and closes the
 * view. Each of these paths releases the wake lock taken by TaskSyncThread, and other codes are
 * ignored.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sync2.SyncDispatcher;

final class TaskSyncResultHandler extends Handler {

	public void handleMessage(Message message) {
		switch (message.what) {
		case 149: // '\225'
			taskView.syncState = SyncDispatcher.forAccount(
					taskView.account.getEmail()).state;
			taskView.wakeLock.release();
			taskView.finishActivity(3);
			break;

		case 0: // '\0'
			taskView.finishActivity(3);
			taskView.wakeLock.release();
			// The two provisioning-related messages mark the account for provisioning on the next
			// sync run unless the device was wiped, and "Device Provisioning required" also clears
			// the stored policy. Any other message sets hasError and is shown as an error.
			if (message.getData().getString("errMsg")
					.equals("Device Provisioning required")
					|| message.getData().getString("errMsg")
							.equals("Synchronization not enabled")) {
				if (!PolicyManager.deviceWiped) {
					taskView.needsProvisioning = true;
				}
				if (message.getData().getString("errMsg")
						.equals("Device Provisioning required")) {
					taskView.account.setPolicy("");
				}
				taskView.onSyncDone();
			} else {
				taskView.hasError = true;
				taskView.showMessage(message.getData().getString("errMsg"),
						"ERROR");
			}
			break;

		case 1: // '\001'
			if (taskView.wakeLock != null) {
				taskView.wakeLock.release();
			}
			if (EASSync.suppressAlerts) {
				taskView.setResult(-1);
				taskView.finish();
			} else {
				Toast toast = Toast.makeText(taskView.context, message
						.getData().getString("errMsg"), 0);
				toast.setGravity(1, 0, 0);
				toast.show();
				taskView.setResult(-1);
				taskView.finish();
			}
			break;
		}
	}

	final TaskView taskView;

	TaskSyncResultHandler(TaskView taskview) {
		super();
		taskView = taskview;
	}
}
