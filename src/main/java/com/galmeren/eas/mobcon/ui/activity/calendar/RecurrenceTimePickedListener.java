/*
 * Time-set callback that puts the picked hour and minute into startCalendar and shows the time in
 * startTimeText.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class RecurrenceTimePickedListener implements android.app.TimePickerDialog.OnTimeSetListener {

    RecurrenceTimePickedListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onTimeSet(TimePicker timepicker, int i, int j) {
        owner.dateFormat = new SimpleDateFormat("hh:mm aaa");
        // i arrives as 0 to 23 and "hh:mm aaa" prints it in 12-hour form, so i=14, j=5 shows as
        // 02:05 PM in an English locale; the date stays as it was.
        owner.startCalendar.set(Calendar.HOUR_OF_DAY, i);
        owner.startCalendar.set(Calendar.MINUTE, j);
        owner.startTimeText.setText(owner.dateFormat.format(owner.startCalendar.getTime()));
        owner.dateFormat = null;
    }

    final CalendarRecurrenceTypes owner;
}
