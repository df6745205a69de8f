package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applies a picked time to the end time field and to the time part of endDate (the counterpart of
 * EventTimeSetListener for dialog 10).
 */
final class EventEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CalendarEventAddEdit eventEdit;

    EventEndTimeSetListener(final CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        eventEdit.endTimeField.setText(new SimpleDateFormat("hh:mm aaa").format(calendar.getTime()));
        // endDate is yyyyMMddTHHmmss: the date part and its separator stay.
        eventEdit.endDate = eventEdit.endDate.substring(0, 9)
                + new SimpleDateFormat("HHmmss").format(calendar.getTime());
    }
}
