package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next resume of the search screen check the inactivity limit
 * for the PIN.
 */
final class screenStateReceiver extends BroadcastReceiver {
	final SearchMail searchMail;

	screenStateReceiver(final SearchMail searchMail) {
		this.searchMail = searchMail;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			searchMail.resumeCheckPending = true;
		}
	}
}
