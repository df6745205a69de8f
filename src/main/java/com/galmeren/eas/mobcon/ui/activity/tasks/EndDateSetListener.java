/*
 * Handles the end date picked in a date picker for the task being added or edited. It stores year,
 * month and day on the shared TaskAddEdit, shows the date in the device's locale format, and
 * writes it as yyyy-MM-dd over the first ten characters of endDateTime. The scratch fields
 * dateFormat, formattedDate and calendar are set at the start and nulled at the end, so they hold
 * values only during this call.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

  final TaskAddEdit eventaddedit;

  EndDateSetListener(TaskAddEdit eventaddedit) {
    this.eventaddedit = eventaddedit;
  }

  public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    eventaddedit.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    eventaddedit.endYear = year;
    eventaddedit.endMonth = monthOfYear;
    eventaddedit.endDay = dayOfMonth;
    eventaddedit.calendar = Calendar.getInstance();
    // monthOfYear comes zero-based from the picker, which is the same base Calendar.set expects,
    // so it is passed through unchanged.
    eventaddedit.calendar.set(eventaddedit.endYear, eventaddedit.endMonth, eventaddedit.endDay);
    eventaddedit.endDateView.setText(DateFormat.getDateFormat(eventaddedit.context).format(eventaddedit.calendar.getTime()));

    eventaddedit.formattedDate = eventaddedit.dateFormat.format(eventaddedit.calendar.getTime());
    // endDateTime must be non-null and at least ten characters long, or substring throws;
    // String.replace swaps every occurrence of that ten-character prefix, not only the leading
    // one.
    eventaddedit.endDateTime = eventaddedit.endDateTime.replace(eventaddedit.endDateTime.substring(0, 10), eventaddedit.formattedDate);
    eventaddedit.dateFormat = null;
    eventaddedit.formattedDate = null;
    eventaddedit.calendar = null;

  }
}
