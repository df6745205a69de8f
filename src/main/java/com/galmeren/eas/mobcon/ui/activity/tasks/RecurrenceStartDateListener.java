package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

/**
 * Listens for selecting a start date when building
 * a recurrence for a task.
 */
final class RecurrenceStartDateListener implements DatePickerDialog.OnDateSetListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this date set listener.
     */
    RecurrenceStartDateListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the start date button label once a start date is selected.
     */
    public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        final String format = "EEE M/d/yyyy";
        this.owner.dateFormat = new SimpleDateFormat(format);
        this.owner.startCalendar.set(year, monthOfYear, dayOfMonth);
        this.owner.startDateButton.setText(this.owner.dateFormat.format(this.owner.startCalendar.getTime()));
        this.owner.dateFormat = null;
    }
}
