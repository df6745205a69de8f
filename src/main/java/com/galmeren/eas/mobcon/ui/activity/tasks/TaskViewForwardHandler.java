/*
 * Relays progress codes from the task sync to ProgressView's handler unless alerts are suppressed.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class TaskViewForwardHandler extends Handler {

	TaskViewForwardHandler(TaskView taskview) {
		super();
		taskView = taskview;
	}

	public void handleMessage(Message message) {
		if (!EASSync.suppressAlerts) {
			// Only the what code is forwarded; any data bundle on the message is dropped.
			ProgressView.progressHandler.sendEmptyMessage(message.what);
		}
	}

	final TaskView taskView;
}
