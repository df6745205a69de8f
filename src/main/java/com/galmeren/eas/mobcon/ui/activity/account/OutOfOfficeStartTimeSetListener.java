/*
 * Writes the hour and minute picked in a time dialog into the start calendar and shows them in the
 * start time field.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import java.util.Calendar;

final class OutOfOfficeStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeStartTimeSetListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        this.picker.startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.picker.startCalendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the start is a whole minute; date fields are untouched, so start
        // date and time can be set in either order.
        this.picker.startCalendar.set(Calendar.SECOND, 0);
        this.picker.startTimeField.setText(this.picker.timeDisplayFormat.format(this.picker.startCalendar.getTime()));
    }
}
