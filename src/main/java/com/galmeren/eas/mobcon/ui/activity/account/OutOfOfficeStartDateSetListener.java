/*
 * Receives the date chosen in a date dialog, copies it into the picker's start calendar and shows
 * it in the start date field.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import java.util.Calendar;

final class OutOfOfficeStartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeStartDateSetListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // Only year, month and day are written; the hour and minute already in startCalendar stay,
        // so an earlier time choice survives.
        this.picker.startCalendar.set(Calendar.YEAR, year);
        this.picker.startCalendar.set(Calendar.MONTH, monthOfYear);
        this.picker.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Uses the device's locale date format, so the text can differ from what the OK button
        // later returns.
        this.picker.startDateField.setText(DateFormat.getDateFormat(this.picker).format(this.picker.startCalendar.getTime()));
    }
}
