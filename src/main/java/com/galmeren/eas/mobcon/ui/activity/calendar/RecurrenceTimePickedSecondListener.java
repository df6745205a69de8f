package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Time-set callback that puts the picked hour and minute into endTimeCalendar and shows the time
 * in endTimeText.
 */
final class RecurrenceTimePickedSecondListener implements android.app.TimePickerDialog.OnTimeSetListener {

    RecurrenceTimePickedSecondListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onTimeSet(TimePicker timepicker, int i, int j) {
        owner.dateFormat = new SimpleDateFormat("hh:mm aaa");
        owner.endTimeCalendar.set(Calendar.HOUR_OF_DAY, i);
        // Only the hour and minute change; the date and seconds stay as they were. For example,
        // i=0, j=30 prints as 12:30 AM in an English locale.
        owner.endTimeCalendar.set(Calendar.MINUTE, j);
        owner.endTimeText.setText(owner.dateFormat.format(owner.endTimeCalendar.getTime()));
        owner.dateFormat = null;
    }

    final CalendarRecurrenceTypes owner;
}
