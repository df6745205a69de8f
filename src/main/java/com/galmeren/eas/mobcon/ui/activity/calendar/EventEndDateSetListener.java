/*
 * Date-picker callback for the event's end date. It stores the picked year, month and day on the
 * editor, shows the date in the user's date format, and rewrites the date part of the endDate
 * string. It borrows the editor's scratch fields formatOne, formatTwo, calendar and text, and
 * clears all four before returning.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class EventEndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarEventAddEdit eventEdit;

    EventEndDateSetListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
        eventEdit.formatOne = new SimpleDateFormat("MM-dd-yyyy");
        eventEdit.formatTwo = new SimpleDateFormat("yyyyMMdd");
        eventEdit.endYear = year;
        eventEdit.endMonth = monthOfYear;
        eventEdit.endDay = dayOfMonth;
        // Calendar.getInstance starts from the current moment, and only year, month and day are
        // set, which is all that gets formatted. monthOfYear is zero-based, like Calendar, so
        // month 0 comes out as 01.
        eventEdit.calendar = Calendar.getInstance();
        eventEdit.calendar.set(eventEdit.endYear, eventEdit.endMonth,
                eventEdit.endDay);
        eventEdit.text = eventEdit.formatOne.format(eventEdit.calendar
                .getTime());
        eventEdit.endDateField
                .setText(DateFormat.getDateFormat(eventEdit.context)
                        .format(eventEdit.calendar.getTime()));
        eventEdit.text = null;
        // formatTwo yields eight digits to match the eight characters taken from endDate, which
        // must already hold at least eight characters or substring throws. String.replace
        // substitutes each occurrence of those characters.
        eventEdit.text = eventEdit.formatTwo.format(eventEdit.calendar
                .getTime());
        // Swap the leading yyyyMMdd part of the stored end timestamp
        eventEdit.endDate = eventEdit.endDate.replace(eventEdit.endDate
                .substring(0, 8), eventEdit.text);
        eventEdit.formatOne = null;
        eventEdit.formatTwo = null;
        eventEdit.calendar = null;
        eventEdit.text = null;
    }
}
