/*
 * Closes TaskView when its broadcast arrives, clears AppState.reminderActive and resets
 * EASSync.menuCounter from 3 to 1, leaving any other counter value alone.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class TaskViewFinishReceiver extends BroadcastReceiver {
	TaskViewFinishReceiver(TaskView taskView) {
		super();
		this.taskView = taskView;
	}

	public void onReceive(Context context, Intent intent) {
		taskView.finish();
		com.galmeren.eas.sorting.AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
	}

	final TaskView taskView;
}
