/*
 * Click handler that focuses the picker's end time field and opens a time dialog seeded from the
 * end calendar's hour and minute.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.TimePickerDialog;
import android.view.View;
import java.util.Calendar;

final class OutOfOfficeStartTimeClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeStartTimeClickListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        this.picker.endTimeField.requestFocusFromTouch();
        // endTimeTheme fills the listener slot of this constructor; the final false selects
        // 12-hour display.
        new TimePickerDialog(this.picker, this.picker.endTimeTheme, this.picker.endCalendar.get(Calendar.HOUR_OF_DAY), this.picker.endCalendar.get(Calendar.MINUTE), false).show();
    }
}
