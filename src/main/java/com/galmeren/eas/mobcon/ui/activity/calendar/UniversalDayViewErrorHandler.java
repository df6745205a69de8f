/*
 * Handler that logs a message's "errMsg" bundle string and its what code through
 * UniversalDayView.doLog. It holds a SyncKeyDao that the finally block closes even if the body
 * throws.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UniversalDayViewErrorHandler extends Handler {
	final UniversalDayView view;

	UniversalDayViewErrorHandler(UniversalDayView u) {
		view = u;
	}

	public final void handleMessage(Message msg) {

		com.galmeren.eas.db.SyncKeyDao dao = new com.galmeren.eas.db.SyncKeyDao(UniversalDayView.appContext);
		// Message.getData creates an empty bundle when none was set, so a missing "errMsg" appends
		// "null" instead of failing.
		String errorMessage = "IN Handler: " + msg.getData().getString("errMsg");
		UniversalDayView.doLog();
		String whatMessage = "IN Handler1: " + msg.what;
		UniversalDayView.doLog();
		try {
			@SuppressWarnings("unused")
			Message msg1 = new Message();
			@SuppressWarnings("unused")
			Bundle b1 = new Bundle();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dao.close();
		}
	}
}
