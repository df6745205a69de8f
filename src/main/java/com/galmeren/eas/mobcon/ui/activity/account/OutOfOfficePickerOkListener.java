/*
 * OK button of OutOfOfficeDatePicker. It checks that all four date and time fields hold text and
 * that the end calendar lies after the start calendar. If both hold, it returns the range as four
 * formatted string extras with result code -1 (RESULT_OK) and closes. If either check fails, it
 * shows a warning dialog and the picker stays open.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

final class OutOfOfficePickerOkListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficePickerOkListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        try {
            this.picker.unregisterReceiver(this.picker.receiver);
        } catch (Exception e) {
        }
        // A field counts as empty when getText is null or its string has length 0; any one empty
        // field triggers the fill-in warning.
        if (this.picker.startDateField.getText() == null || this.picker.startDateField.getText().toString().length() == 0 || this.picker.startTimeField.getText() == null || this.picker.startTimeField.getText().toString().length() == 0 || this.picker.endDateField.getText() == null || this.picker.endDateField.getText().toString().length() == 0 || this.picker.endTimeField.getText() == null || this.picker.endTimeField.getText().toString().length() == 0) {
            new AlertDialog.Builder(this.picker).setTitle(R.string.titleOutOfOffice).setIcon(17301543).setMessage(R.string.oof_enter_values_warning).setPositiveButton(17039370, null).create().show();
        } else if (this.picker.endCalendar.after(this.picker.startCalendar)) {
            Intent intent = new Intent();
            String stringBuffer = new StringBuilder(" startDate.getText().toString(): ").append(this.picker.startDateField.getText().toString()).toString();
            OutOfOfficeDatePicker.logDebug();
            stringBuffer = new StringBuilder(" endDate.getText().toString(): ").append(this.picker.endDateField.getText().toString()).toString();
            OutOfOfficeDatePicker.logDebug();
            // The extras are rendered from the calendars with dateFormat and timeFormat, not
            // copied from the fields, which show the locale display format.
            intent.putExtra("START_DATE", this.picker.dateFormat.format(this.picker.startCalendar.getTime()));
            intent.putExtra("END_DATE", this.picker.dateFormat.format(this.picker.endCalendar.getTime()));
            intent.putExtra("START_TIME", this.picker.timeFormat.format(this.picker.startCalendar.getTime()));
            intent.putExtra("END_TIME", this.picker.timeFormat.format(this.picker.endCalendar.getTime()));
            // Result code -1 is Activity.RESULT_OK; the caller reads START_DATE, END_DATE,
            // START_TIME and END_TIME from this intent.
            this.picker.setResult(-1, intent);
            this.picker.finish();
        } else {
            new AlertDialog.Builder(this.picker).setTitle(R.string.titleOutOfOffice).setIcon(17301543).setMessage(R.string.oof_duration_warning).setPositiveButton(17039370, null).create().show();
        }
    }
}
