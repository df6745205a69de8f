/*
 * Confirmation listener for event deletion. With editMode 0 it deletes the event, returns
 * RESULT_OK and finishes the event view; any other editMode is handed to
 * CalendarDayEventView.confirmDelete.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class EventDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final CalendarDayEventView owner;

	EventDeleteConfirmListener(CalendarDayEventView calendardayeventview) {
		owner = calendardayeventview;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (owner.editMode == 0) {
			owner.deleteEvent();
			owner.setResult(-1);
			owner.finish();
		} else {
			CalendarDayEventView.confirmDelete(owner);
		}
	}
}
