/*
 * Dialog button listener for the event view; a click cancels the dialog and does nothing else with
 * the CalendarDayEventView it holds.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventCancelListener implements android.content.DialogInterface.OnClickListener {
	final CalendarDayEventView owner;

	EventCancelListener(CalendarDayEventView calendardayeventview) {
		owner = calendardayeventview;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}
}
