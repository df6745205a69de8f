package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the day view's next onResume ask for the PIN once the inactivity
 * time has passed.
 */
final class DayScreenReceiver extends BroadcastReceiver {
	final UniversalDayView dayView;

	DayScreenReceiver(UniversalDayView view) {
		dayView = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			dayView.resumedFromPause = true;
	}
}
