/*
 * Click handler for the end date field of OutOfOfficeDatePicker: it focuses that field and opens a
 * date dialog preset to the day held in the end calendar.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.DatePickerDialog;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;
import java.util.Calendar;

final class OutOfOfficeEndDateClickListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficeEndDateClickListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        this.picker.endDateField.requestFocusFromTouch();
        // This five-argument constructor takes a date-set listener second, so endDateTheme is what
        // receives the chosen date; Calendar.MONTH is zero based, as the dialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.picker, this.picker.endDateTheme, this.picker.endCalendar.get(Calendar.YEAR), this.picker.endCalendar.get(Calendar.MONTH), this.picker.endCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(R.string.label_date);
        datePickerDialog.show();
    }
}
