package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off for the task reminder screen: when the screen comes on, the list is read again,
 * so that reminders fired while it was off are shown.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	private final TaskReminderView owner;

	ScreenStateReceiver(final TaskReminderView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && !owner.isFinishing()) {
			owner.loadReminders();
		}
	}
}
