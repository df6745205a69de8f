/*
 * Keeps OutOfOfficeSettings.knownSenderChecked in step with a checkbox each time it is clicked,
 * then focuses that checkbox.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class OutOfOfficeKnownSenderListener implements View.OnClickListener {
    private final CheckBox checkBox;
    final OutOfOfficeSettings settings;

    OutOfOfficeKnownSenderListener(OutOfOfficeSettings outOfOfficeSettings, CheckBox checkBox) {
        this.settings = outOfOfficeSettings;
        this.checkBox = checkBox;
    }

    public final void onClick(final View v) {
        // A checkbox has already toggled when its click listener runs, so isChecked gives the new
        // state.
        if (this.checkBox.isChecked()) {
            this.settings.knownSenderChecked = true;
            if (this.settings.savedUnknownSender) {
            }
        } else {
            this.settings.knownSenderChecked = false;
        }
        this.checkBox.requestFocusFromTouch();
    }
}
