/*
 * Date-picker callback for the event's start date. It stores the picked year, month and day, shows
 * the date in the user's date format, and rewrites the date part of startDate. It borrows the
 * editor's scratch fields formatOne, formatTwo, calendar and text, clears them, and then refreshes
 * the display.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class EventStartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarEventAddEdit eventEdit;

    EventStartDateSetListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
        eventEdit.formatOne = new SimpleDateFormat("MM-dd-yyyy");
        eventEdit.formatTwo = new SimpleDateFormat("yyyyMMdd");
        eventEdit.year = year;
        eventEdit.month = monthOfYear;
        eventEdit.day = dayOfMonth;
        // Calendar.getInstance starts from the current moment, and only year, month and day are
        // set before formatting. The picker's zero-based month matches Calendar, so month 0 is
        // written as 01.
        eventEdit.calendar = Calendar.getInstance();
        eventEdit.calendar.set(eventEdit.year, eventEdit.month,
                eventEdit.day);
        eventEdit.text = eventEdit.formatOne.format(eventEdit.calendar
                .getTime());
        eventEdit.startDateField
                .setText(DateFormat.getDateFormat(eventEdit.context)
                        .format(eventEdit.calendar.getTime()));
        eventEdit.text = null;
        // The eight formatted digits replace the first eight characters of startDate, which must
        // hold at least eight or substring throws.
        eventEdit.text = eventEdit.formatTwo.format(eventEdit.calendar
                .getTime());
        // Swap the leading yyyyMMdd part of the stored start timestamp
        eventEdit.startDate = eventEdit.startDate.replace(eventEdit.startDate
                .substring(0, 8), eventEdit.text);
        eventEdit.formatOne = null;
        eventEdit.formatTwo = null;
        eventEdit.text = null;
        eventEdit.calendar = null;
        // refreshDisplay runs after startDate holds the new date and the scratch fields are
        // cleared, so it sees the updated value.
        CalendarEventAddEdit.refreshDisplay(eventEdit);
    }
}
