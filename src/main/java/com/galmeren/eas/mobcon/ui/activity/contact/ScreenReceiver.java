package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next onResume of the universal list check the inactivity limit
 * for the PIN.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final UniversalContacts contacts;

	ScreenReceiver(UniversalContacts universalContacts) {
		contacts = universalContacts;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			contacts.resumeCheck = true;
		}
	}
}
