/*
 * Timer task that, on every run, selects the today tab, brings the task list to the front from the
 * owner's activity, and then finishes that activity.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.tasks.TaskExpList;

import java.util.TimerTask;

final class TaskViewTimerTask extends TimerTask {
	final SyncController owner;

	TaskViewTimerTask(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.pollCount++;
		// When the shared poll count passes 10, the task tries to dismiss dialog 19, cancels
		// itself and resets the count.
		if (owner.pollCount > 10) {
			try {
				owner.activity.dismissDialog(19);
			} catch (Exception e) {
			}
			this.cancel();
			SyncController.timer = null;
			owner.pollCount = 0;
		}
		TaskExpList.currentTab = "tab_today";
		// The intent is kept in owner.syncIntent, which the code 8 case in SyncMessageHandler also
		// writes.
		owner.syncIntent = new Intent(owner.appContext, TaskExpList.class);
		owner.syncIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		owner.activity.startActivity(owner.syncIntent);
		owner.activity.finish();
	}
}
