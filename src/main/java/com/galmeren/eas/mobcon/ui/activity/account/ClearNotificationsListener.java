/*
 * On confirmation, cancels every notification this app has posted, stops the shared PingService
 * player if it is playing, zeroes the parser's progress count, resets the sync state and reloads
 * the preferences screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.sync.MailSyncParser;

final class ClearNotificationsListener implements DialogInterface.OnClickListener {

	final EmailPreferences preferences;

	ClearNotificationsListener(EmailPreferences activity) {
		preferences = activity;
	}
 
	public final void onClick(final DialogInterface dialog, int which) {
		NotificationManager nmgr = (NotificationManager) preferences.getSystemService(Context.NOTIFICATION_SERVICE);
		nmgr.cancelAll();
		// Any exception from checking or stopping the player is swallowed, so the resets below
		// still run.
		try {
			if (PingService.player.isPlaying())
				PingService.player.stop();
		} catch (Exception e) { }
		MailSyncParser.progressCount = 0;
		EmailPreferences.resetSyncState();
		preferences.reloadPreferences();
	}
}
