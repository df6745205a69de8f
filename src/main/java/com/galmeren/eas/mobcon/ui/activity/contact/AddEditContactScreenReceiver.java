package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next onResume of the editor check the inactivity limit for the
 * PIN.
 */
final class AddEditContactScreenReceiver extends BroadcastReceiver {
	final AddEditContact activity;

	AddEditContactScreenReceiver(AddEditContact contact) {
		activity = contact;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			activity.pinPending = true;
		}
	}
}
