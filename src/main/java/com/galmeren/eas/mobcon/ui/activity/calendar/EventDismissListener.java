/*
 * Dismiss button for an event view dialog: the click cancels the dialog, and the stored
 * CalendarDayEventView is not touched.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventDismissListener implements android.content.DialogInterface.OnClickListener {
	final CalendarDayEventView owner;

	EventDismissListener(CalendarDayEventView calendardayeventview) {
		owner = calendardayeventview;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}
}
