package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

final class OutOfOfficeEndDateClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeEndDateClickListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        this.picker.endDateField.requestFocusFromTouch();
        // Opens on endCalendar's current date; fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.picker, this.picker.endDateTheme, this.picker.endCalendar.get(1), this.picker.endCalendar.get(2), this.picker.endCalendar.get(5));
        datePickerDialog.setTitle(R.string.label_date);
        datePickerDialog.show();
    }
}
