/*
 * Time-picker callback that stores the picked hour and minute, shows the time in the start-time
 * field, and rewrites the time part of startDate before refreshing the display.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class EventTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CalendarEventAddEdit eventEdit;

    EventTimeSetListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onTimeSet(TimePicker view,
                                int hourOfDay, int minute) {
        eventEdit.hourOfDay = hourOfDay;
        eventEdit.minute = minute;
        eventEdit.formatTwo = new SimpleDateFormat("hh:mm aaa");
        eventEdit.formatOne = new SimpleDateFormat("HHmmss");
        eventEdit.calendar = Calendar.getInstance();
        // Only hour, minute and second are set, so the date stays at today's, and only the time is
        // formatted. For hourOfDay 14 and minute 5, the field shows 02:05 PM in an English locale
        // and formatOne gives 140500.
        eventEdit.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        eventEdit.calendar.set(Calendar.MINUTE, minute);
        eventEdit.calendar.set(Calendar.SECOND, 0);
        eventEdit.text = eventEdit.formatTwo.format(eventEdit.calendar
                .getTime());
        eventEdit.startTimeField.setText(eventEdit.text);
        eventEdit.text = null;
        // startDate needs at least nine characters. The result is those nine plus six digits,
        // fifteen characters in all.
        eventEdit.text = eventEdit.formatOne.format(eventEdit.calendar
                .getTime());
        // Swap the HHmmss part that follows the date and its separator
        eventEdit.startDate = eventEdit.startDate.substring(0, 9)
                + eventEdit.text;
        eventEdit.formatOne = null;
        eventEdit.formatTwo = null;
        eventEdit.calendar = null;
        eventEdit.text = null;
        CalendarEventAddEdit.refreshDisplay(eventEdit);
    }
}
