/*
 * Handler that forwards each message code to ProgressView's handler unless EASSync.suppressAlerts
 * is set, in which case the message is dropped.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class UniversalDayViewProgressHandler extends Handler {
	final UniversalDayView view;

	UniversalDayViewProgressHandler(UniversalDayView u) {
		view = u;
	}

	public final void handleMessage(Message msg) {
		if (!EASSync.suppressAlerts) {
			ProgressView.progressHandler.sendEmptyMessage(msg.what);
		}
	}
}
