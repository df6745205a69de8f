/*
 * Date-set callback that stores the picked day in the owner's startCalendar and shows it in
 * startDateText as a short weekday name, then month and day without leading zeros.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class RecurrenceDatePickedListener implements android.app.DatePickerDialog.OnDateSetListener {

    RecurrenceDatePickedListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        owner.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
        // j is the picker's 0-based month, matching Calendar's 0-based months, so j=0 means
        // January; the time of day already in startCalendar is kept.
        owner.startCalendar.set(i, j, k);
        owner.startDateText.setText(owner.dateFormat.format(owner.startCalendar.getTime()));
        owner.dateFormat = null;
    }

    final CalendarRecurrenceTypes owner;
}
