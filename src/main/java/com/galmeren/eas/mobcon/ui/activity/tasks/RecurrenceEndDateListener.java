/*
 * Receives the date chosen for a recurrence's end: it writes the year, month and day into the
 * owner's end calendar, then shows that day as the end date button's label.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;

/**
 * Listens for the end date selection.
 */
final class RecurrenceEndDateListener implements DatePickerDialog.OnDateSetListener {
    private final TaskRecurrenceTypes owner;

    /**
     * Constructor for this end date listener.
     */
    RecurrenceEndDateListener(final TaskRecurrenceTypes owner) {
        this.owner = owner;
    }

    /**
     * Sets the end date.
     */
    public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        final String format = "EEE M/d/yyyy";
        this.owner.dateFormat = new SimpleDateFormat(format);
        // DatePicker months start at zero like Calendar's, so monthOfYear passes through
        // unchanged.
        this.owner.endCalendar.set(year, monthOfYear, dayOfMonth);
        this.owner.endDateButton.setText(this.owner.dateFormat.format(this.owner.endCalendar.getTime()));
        this.owner.dateFormat = null;
    }
}
