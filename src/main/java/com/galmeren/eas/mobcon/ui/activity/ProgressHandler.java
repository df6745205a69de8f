/*
 * Forwards each message code unchanged to ProgressView.handler, dropping it whenever
 * EASSync.suppressAlerts is set.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	final UserSelection activity;

	ProgressHandler(final UserSelection activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message event) {
		if (!EASSync.suppressAlerts)
			ProgressView.handler.sendEmptyMessage(event.what);
	}

}
