/*
 * Writes the hour and minute picked in a time dialog into the end calendar and shows them in the
 * end time field.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import java.util.Calendar;

final class OutOfOfficeEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeEndTimeSetListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        this.picker.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.picker.endCalendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the end is a whole minute; date fields are untouched, so end date
        // and time can be set in either order.
        this.picker.endCalendar.set(Calendar.SECOND, 0);
        this.picker.endTimeField.setText(this.picker.timeDisplayFormat.format(this.picker.endCalendar.getTime()));
    }
}
