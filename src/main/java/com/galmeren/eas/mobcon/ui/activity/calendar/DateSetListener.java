/*
 * Date picker callback that stores the picked year, month and day on the owner and builds a
 * yyyyMMdd key from them. Only when that key differs from selectedDate does it record the new date
 * and mark the calendar as loading. It then opens ProgressView with request code 9 and starts
 * DateFetchThread, which closes that screen after reloading.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarDayView owner;

    DateSetListener(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int day) {
        owner.pickerYear = year;
        owner.pickerMonth = month;
        owner.pickerDay = day;
        owner.todayKey = "" + year;

        // the picker's month is zero-based; the key is yyyyMMdd
        month += 1;
        // Single-digit parts get a leading zero: picker month 2 with day 5 appends 03 and then 05
        // after the year, giving eight characters for a four-digit year.
        if (month < 10) {
            owner.todayKey = owner.todayKey + "0";
        }
        owner.todayKey = owner.todayKey + Integer.toString(month);
        if (day < 10) {
            owner.todayKey = owner.todayKey + "0";
        }
        owner.todayKey = owner.todayKey + Integer.toString(day);
        // Picking the date already shown only updates the picker fields; no reload starts.
        if (!owner.selectedDate.equals(owner.todayKey)) {
            owner.selectedDate = owner.todayKey;
            AppState.calendarLoading = true;
            Intent intent = new Intent(CalendarDayView.context, ProgressView.class);
            intent.putExtra("PROGRESSBAR_LABEL", owner.getString(R.string.fetching_calendar_dayview_data));
            intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
            // The progress screen's button is disabled, so it stays up until DateFetchThread calls
            // finishActivity(9).
            owner.startActivityForResult(intent, 9);
            new DateFetchThread(this).start();
        }
        // todayKey serves only to build the key and is cleared once the comparison is done.
        owner.todayKey = null;
    }
}
