/*
 * Timer task that, on every run, selects the inbox folder, brings the email list to the front from
 * the owner's activity, and then finishes that activity.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;

import java.util.TimerTask;

final class EmailViewTimerTask extends TimerTask {
	final SyncController owner;

	EmailViewTimerTask(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.pollCount++;
		// Past 10 shared polls, the task tries to dismiss dialog 19, cancels itself and clears the
		// static timer, and navigation still follows.
		if (owner.pollCount > 10) {
			try {
				owner.activity.dismissDialog(19);
			} catch (Exception e) {
			}
			this.cancel();
			SyncController.timer = null;
			owner.pollCount = 0;
		}
		EmailExpList.currentFolder = "tab_inbox";
		Intent EmailView = new Intent(owner.appContext, EmailExpList.class);
		EmailView.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		owner.activity.startActivity(EmailView);
		owner.activity.finish();
	}
}
