/*
 * Click handler that focuses the picker's start time field and opens a time dialog seeded with the
 * start calendar's hour and minute.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.TimePickerDialog;
import android.view.View;
import java.util.Calendar;

final class OutOfOfficeEndTimeClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeEndTimeClickListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        this.picker.startTimeField.requestFocusFromTouch();
        // startTimeTheme fills the listener slot of this constructor; the final false selects
        // 12-hour display.
        new TimePickerDialog(this.picker, this.picker.startTimeTheme, this.picker.startCalendar.get(Calendar.HOUR_OF_DAY), this.picker.startCalendar.get(Calendar.MINUTE), false).show();
    }
}
