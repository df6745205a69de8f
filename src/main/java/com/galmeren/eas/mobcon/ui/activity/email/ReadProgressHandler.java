/*
 * Forwards each progress code from the mail reader to ProgressView's shared handler unchanged.
 * While EASSync suppresses alerts, the code is dropped instead.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

	final class ReadProgressHandler extends Handler {
		final ReadMail readMail;

		ReadProgressHandler(final ReadMail readMail) {
			this.readMail = readMail;
		}

		@Override
		public final void handleMessage(final android.os.Message msg) {
			if (!EASSync.suppressAlerts)
				ProgressView.progressHandler.sendEmptyMessage(msg.what);

		}
	}
