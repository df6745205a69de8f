package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the reminder list as pending when the screen is switched off.
 */
final class ReminderScreenReceiver extends BroadcastReceiver {
	final CalendarReminderView reminderView;

	ReminderScreenReceiver(CalendarReminderView view) {
		reminderView = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			reminderView.pending = true;
	}
}
