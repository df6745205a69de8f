/*
 * Date-picker callback for the task add/edit screen. It stores the picked year, month and day on
 * the owner and shows the date in the device's locale date format. It then writes the ISO
 * yyyy-MM-dd form over the first ten characters of the owner's startDate string.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TaskAddEditDateSetListener implements DatePickerDialog.OnDateSetListener
{
	final TaskAddEdit owner;
	TaskAddEditDateSetListener(final TaskAddEdit task) { owner = task; }
	
    @Override
	public final void onDateSet(final DatePicker view, final int year,
            final int monthOfYear, final int dayOfMonth) {
        this.owner.dateFormatUs = new SimpleDateFormat("MM-dd-yyyy");
        this.owner.dateFormatIso = new SimpleDateFormat("yyyy-MM-dd");
        this.owner.year = year;
        this.owner.month = monthOfYear;
        this.owner.day = dayOfMonth;
        this.owner.calendar = Calendar.getInstance();
        // The picker's monthOfYear is zero-based, like Calendar's month field, so it passes
        // through unchanged. The time fields keep the current time from getInstance.
        this.owner.calendar.set(this.owner.year, this.owner.month, this.owner.day);
        this.owner.dateField.setText(DateFormat.getDateFormat(this.owner.context)
                .format(this.owner.calendar.getTime()));
        this.owner.timeText = this.owner.dateFormatIso.format(this.owner.calendar
                .getTime());
        // startDate must hold at least ten characters, or substring throws. yyyy-MM-dd is exactly
        // ten characters wide, so the text keeps its length. String.replace substitutes every
        // occurrence of that ten-character text.
        this.owner.startDate = this.owner.startDate.replace(
                this.owner.startDate.substring(0, 10),
                this.owner.timeText);
        // The formatters, text and calendar are scratch fields on the owner, set to null once the
        // result is stored.
        this.owner.dateFormatUs = null;
        this.owner.dateFormatIso = null;
        this.owner.timeText = null;
        this.owner.calendar = null;
    }
}
