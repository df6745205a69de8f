/*
 * Click handler for the start date field of OutOfOfficeDatePicker: it focuses that field and opens
 * a date dialog preset to the day held in the start calendar.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;
import java.util.Calendar;

final class OutOfOfficeStartDateClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeStartDateClickListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        this.picker.startDateField.requestFocusFromTouch();
        // This five-argument constructor takes a date-set listener second, so startDateTheme is
        // what receives the chosen date; Calendar.MONTH is zero based, as the dialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.picker, this.picker.startDateTheme, this.picker.startCalendar.get(Calendar.YEAR), this.picker.startCalendar.get(Calendar.MONTH), this.picker.startCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(R.string.label_date);
        datePickerDialog.show();
    }
}
