/*
 * Handles a date picked for the week view: it stores the year, month and day, sets currentDate to
 * them, opens a progress activity with request code 17, and starts DateLoadThread to load that
 * week.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;

final class WeekDateSetListener implements DatePickerDialog.OnDateSetListener {
        final CalendarWeekView weekView;

        WeekDateSetListener(CalendarWeekView weekView) {
            this.weekView = weekView;
        }

        @Override
        public final void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
			weekView.selectedYear = year;
            weekView.selectedMonth = monthOfYear;
            weekView.selectedDay = dayOfMonth;
            // Calendar.set with three fields leaves the hour and minute unchanged; the picker's
            // monthOfYear is zero-based, as Calendar expects.
            weekView.currentDate.set(weekView.selectedYear, weekView.selectedMonth, weekView.selectedDay);
            Intent progressBarIntent = new Intent(weekView.context, ProgressView.class);
            progressBarIntent.putExtra("PROGRESSBAR_LABEL", weekView.getString(R.string.fetching_calendar_dayview_data));
            progressBarIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
    		// The progress screen starts before the thread, which closes it with
    		// finishActivity(17) when loading ends; the extra above disables its button.
    		weekView.startActivityForResult(progressBarIntent, 17);

    		new DateLoadThread(this).start();
        }
    }
