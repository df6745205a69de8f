package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Dialog button that hands the click to the event view's handleProvisioning.
 */
final class EventConfirmListener implements android.content.DialogInterface.OnClickListener {
	final CalendarDayEventView owner;

	EventConfirmListener(CalendarDayEventView calendardayeventview) {
		owner = calendardayeventview;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		owner.handleProvisioning();
	}
}
