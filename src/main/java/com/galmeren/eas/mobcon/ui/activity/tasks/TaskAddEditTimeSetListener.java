/*
 * Time-picker callback for the task add/edit screen. It records the picked hour and minute on the
 * owner and shows them in 12-hour form in the time field. It then writes the 24-hour HH:mm form
 * over characters 11 to 15 of the owner's body string.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TaskAddEditTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final TaskAddEdit owner;
	TaskAddEditTimeSetListener(final TaskAddEdit task) { owner = task; }
	
    @Override
	public final void onTimeSet(final TimePicker view, final int hourOfDay,
            final int minute) {
        this.owner.hourOfDay = hourOfDay;
        this.owner.minute = minute;
        this.owner.timeFormat12 = new SimpleDateFormat("hh:mm aaa");
        this.owner.timeFormat24 = new SimpleDateFormat("HH:mm");
        this.owner.calendar = Calendar.getInstance();
        // The calendar starts at the current date and time; only hour, minute and second are
        // overwritten.
        this.owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.owner.calendar.set(Calendar.MINUTE, minute);
        this.owner.calendar.set(Calendar.SECOND, 0);
        this.owner.timeText = this.owner.timeFormat12.format(this.owner.calendar
                .getTime());
        this.owner.timeField.setText(this.owner.timeText);
        this.owner.timeText = null;
        this.owner.timeText = this.owner.timeFormat24.format(this.owner.calendar
                .getTime());
        // body must hold at least 16 characters, or substring throws. HH:mm is five characters,
        // the same width as the slice it replaces, e.g. 09:05 over 14:30.
        this.owner.body = this.owner.body.replace(this.owner.body
                .substring(11, 16), this.owner.timeText);
        // The formatters, calendar and text are scratch fields on the owner and are set to null
        // after use.
        this.owner.timeFormat24 = null;
        this.owner.timeFormat12 = null;
        this.owner.calendar = null;
        this.owner.timeText = null;
        
    }
}
