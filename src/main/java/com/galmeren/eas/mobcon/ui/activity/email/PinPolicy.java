package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next resume of the compose screen check the inactivity limit
 * for the PIN.
 */
final class PinPolicy extends BroadcastReceiver {
	final ComposeEmail email;

	PinPolicy(final ComposeEmail email) {
		this.email = email;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			email.firstResume = true;
		}
	}
}
