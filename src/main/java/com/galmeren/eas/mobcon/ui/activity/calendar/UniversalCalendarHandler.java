/*
 * Handler for the calendar screen whose handleMessage only reads the message code, inside a try
 * block that prints any exception; it changes no state.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class UniversalCalendarHandler extends Handler {
	final UniversalCalendar calendar;

	UniversalCalendarHandler(UniversalCalendar c) {
		calendar = c;
	}

	public final void handleMessage(Message msg) {
		Message msg1 = new Message();
		Bundle bundle = new Bundle();
		try {
			@SuppressWarnings("unused")
			int msgWhat = msg.what;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
