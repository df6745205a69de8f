package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off while the custom schedule is shown: its next resume checks the PIN against the
 * inactivity timeout.
 */
final class ScreenStateReceiver extends BroadcastReceiver {

	final Customschedule schedule;

	ScreenStateReceiver(final Customschedule schedule) {
		this.schedule = schedule;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			schedule.pendingPinCheck = true;
		}
	}
}
