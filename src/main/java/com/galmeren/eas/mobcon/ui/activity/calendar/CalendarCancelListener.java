package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Forwards a dialog cancel to the month view, which clears its selected day.
 */
final class CalendarCancelListener implements DialogInterface.OnCancelListener {

    final CalendarMonthView monthView;

    CalendarCancelListener(CalendarMonthView calendarmonthview) {
        super();
        monthView = calendarmonthview;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        monthView.clearSelection();
    }
}
