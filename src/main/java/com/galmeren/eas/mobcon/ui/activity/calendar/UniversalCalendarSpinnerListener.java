/*
 * Spinner listener that stores the selected position in calendar.eventCount; clearing the
 * selection leaves the previous value in place.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

final class UniversalCalendarSpinnerListener implements AdapterView.OnItemSelectedListener {
	final UniversalCalendar calendar;

	UniversalCalendarSpinnerListener(UniversalCalendar c) {
		calendar = c;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		calendar.eventCount = position;
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
