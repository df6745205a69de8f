/*
 * Applies a date picked in a date picker to the task editor: it shows the date in the device
 * locale's format, writes it as yyyy-MM-dd over the leading date in the task text, and then opens
 * the account chooser.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TaskDatePickedListener implements DatePickerDialog.OnDateSetListener {
    final TaskAddEdit activity;

    TaskDatePickedListener(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        activity.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // DatePicker months are zero-based like Calendar's, so i2 is passed through unchanged; a
        // picked month of 0 formats as 01.
        activity.year = i;
        activity.month = i2;
        activity.day = i3;
        activity.calendar = Calendar.getInstance();
        activity.calendar.set(activity.year, activity.month, activity.day);
        activity.dateView.setText(android.text.format.DateFormat.getDateFormat(activity.context).format(activity.calendar.getTime()));
        activity.dateText = activity.dateFormat.format(activity.calendar.getTime());
        // String.replace swaps every occurrence of the first ten characters for the new date;
        // taskText needs at least ten characters, or substring throws
        // StringIndexOutOfBoundsException.
        activity.taskText = activity.taskText.replace(activity.taskText.substring(0, 10), activity.dateText);
        activity.dateFormat = null;
        activity.dateText = null;
        activity.calendar = null;
        activity.chooseAccountAlert();
    }
}
