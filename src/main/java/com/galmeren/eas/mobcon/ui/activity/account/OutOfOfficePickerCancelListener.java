/*
 * Cancel button of OutOfOfficeDatePicker: stops its broadcast receiver, returns result code 0 with
 * no data and closes.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class OutOfOfficePickerCancelListener implements View.OnClickListener {
    final OutOfOfficeDatePicker picker;

    OutOfOfficePickerCancelListener(OutOfOfficeDatePicker outOfOfficeDatePicker) {
        this.picker = outOfOfficeDatePicker;
    }

    public final void onClick(final View v) {
        // The receiver may not be registered; that failure is ignored so the result is still set.
        try {
            this.picker.unregisterReceiver(this.picker.receiver);
        } catch (Exception e) {
        }
        this.picker.setResult(0);
        this.picker.finish();
    }
}
