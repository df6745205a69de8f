/*
 * Cancel button of OutOfOfficeSettings: drops its broadcast receiver, ignoring the failure if it
 * was not registered, returns result code 0 without data and closes the screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class OutOfOfficeSettingsCancelListener implements View.OnClickListener {
    final OutOfOfficeSettings settings;

    OutOfOfficeSettingsCancelListener(OutOfOfficeSettings outOfOfficeSettings) {
        this.settings = outOfOfficeSettings;
    }

    public final void onClick(final View v) {
        try {
            this.settings.unregisterReceiver(this.settings.receiver);
        } catch (Exception e) {
        }
        this.settings.setResult(0);
        this.settings.finish();
    }
}
