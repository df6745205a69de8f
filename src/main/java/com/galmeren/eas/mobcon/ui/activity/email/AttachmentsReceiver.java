/*
 * Broadcast receiver for the attachments screen that clears the shared reminder flag and resets
 * the menu counter from 3 to 1; it does not use the attachments screen it holds.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class AttachmentsReceiver extends BroadcastReceiver {

	final EmailAttachments attachments;

	AttachmentsReceiver(EmailAttachments attachments) {
		super();
		this.attachments = attachments;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		AppState.reminderActive = false;
		if (EASSync.menuCounter == 3) {
			EASSync.menuCounter = 1;
		}
		AppState.reminderActive = false;

	}

}
