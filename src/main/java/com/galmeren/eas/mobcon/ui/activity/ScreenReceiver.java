package com.galmeren.eas.mobcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next resume of the sync on/off screen check the device's
 * inactivity limit for the PIN.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final AlertStatus status;

	ScreenReceiver(final AlertStatus status) {
		this.status = status;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			status.firstResume = true;
	}
}
