package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off while the full sync screen is shown: its next resume checks the PIN against the
 * inactivity timeout.
 */
final class ScreenReceiver extends BroadcastReceiver {

	final FullSync fullSync;

	ScreenReceiver(final FullSync fullSync) {
		this.fullSync = fullSync;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			fullSync.forcePinPrompt = true;
		}
	}
}
