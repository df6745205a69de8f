package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes a screen-off on the list, so that onResume applies only the PIN timeout rules.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final EmailExpList list;

	ScreenReceiver(EmailExpList list) {
		super();
		this.list = list;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			list.screenOff = true;
		}
	}
}
