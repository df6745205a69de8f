package com.galmeren.eas.sync2;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

/**
 * Forwards progress messages from synchronization to the progress view
 * unless alerts are suppressed
 */
final class ProgressForwardHandler extends Handler {
	final HandlerLooperThread loopThread;

	ProgressForwardHandler(HandlerLooperThread looperThread) {
		this.loopThread = looperThread;
	}

	@Override
	public final void handleMessage(Message messageIn) {
		// With alerts suppressed, progress updates are discarded rather than queued.
		if (!EASSync.suppressAlerts) {
			// Only the what code is forwarded; the message's data bundle is not passed on.
			ProgressView.progressHandler.sendEmptyMessage(messageIn.what);
		}
	}
}
