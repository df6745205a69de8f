package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next resume of the web view check the inactivity limit for the
 * PIN.
 */
final class WebViewScreenReceiver extends BroadcastReceiver {
	final WebViewDisplay display;

	WebViewScreenReceiver(final WebViewDisplay display) {
		this.display = display;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			display.pinCheckPending = true;
		}
	}
}
