package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A screen switched off makes the next resume of the server folder screen check the inactivity
 * limit for the PIN.
 */
final class ServerFolderScreenReceiver extends BroadcastReceiver {
	final ServerFolder folder;

	ServerFolderScreenReceiver(final ServerFolder folder) {
		this.folder = folder;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			folder.pinCheckNeeded = true;
		}
	}
}
