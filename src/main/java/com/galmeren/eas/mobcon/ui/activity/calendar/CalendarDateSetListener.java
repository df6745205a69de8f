/*
 * Applies a date picked in a date picker dialog to the month view, shows a progress screen that
 * has its button disabled, and refreshes the calendar on a background thread.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;

final class CalendarDateSetListener implements DatePickerDialog.OnDateSetListener {

    final CalendarMonthView monthView;

    CalendarDateSetListener(CalendarMonthView monthview) {
        super();
        monthView = monthview;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int day) {
        // DatePickerDialog reports months from zero, the same as Calendar, so these values go into
        // calendar.set without adjustment.
        monthView.year = year;
        monthView.month = month;
        monthView.day = day;
        monthView.calendar.set(monthView.year, monthView.month, monthView.day);
        Intent progressBarIntent = new Intent(monthView.context, ProgressView.class);
        progressBarIntent.putExtra("PROGRESSBAR_LABEL", monthView.getString(R.string.fetching_calendar_dayview_data));
        progressBarIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        // Request code 11 matches the finishActivity(11) call in RefreshCalendarThread, which
        // closes this progress screen once the refresh ends.
        monthView.startActivityForResult(progressBarIntent, 11);
        RefreshCalendarThread refreshcalendarthread = new RefreshCalendarThread(this);
        refreshcalendarthread.start();
    }
}
