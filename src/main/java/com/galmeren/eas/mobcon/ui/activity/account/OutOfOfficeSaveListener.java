/*
 * Save button of OutOfOffice: sets saveRequested only while the given radio button is checked,
 * then calls saveSettings.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class OutOfOfficeSaveListener implements View.OnClickListener {
    final OutOfOffice outOfOffice;
    private final RadioButton radioButton;

    OutOfOfficeSaveListener(OutOfOffice outOfOffice, RadioButton button) {
        this.outOfOffice = outOfOffice;
        this.radioButton = button;
    }

    public final void onClick(final View v) {
        if (this.radioButton.isChecked()) {
            this.outOfOffice.saveRequested = true;
        }
        // saveSettings runs whether or not the radio is checked; only the flag depends on it.
        this.outOfOffice.saveSettings();
    }
}
