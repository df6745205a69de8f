/*
 * Timer task that, on every run, brings the menu grid to the front from the owner's activity and
 * finishes that activity, building the intent with the activity's application context.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.MenuGrid;

import java.util.TimerTask;

final class MenuTimerTask extends TimerTask {
	final SyncController owner;

	MenuTimerTask(SyncController owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.pollCount++;
		// When the shared count exceeds 10, the task dismisses dialog 19 where possible, cancels
		// itself and resets the count to 0.
		if (owner.pollCount > 10) {
			try {
				owner.activity.dismissDialog(19);
			} catch (Exception e) {
			}
			this.cancel();
			SyncController.timer = null;
			owner.pollCount = 0;
		}
		Intent MenuView = new Intent(owner.activity.getApplicationContext(), MenuGrid.class);
		MenuView.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		owner.activity.startActivity(MenuView);
		owner.activity.finish();
	}
}
