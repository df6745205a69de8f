/*
 * Keeps OutOfOfficeSettings.unknownSenderChecked in step with a checkbox each time it is clicked,
 * then focuses that checkbox.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class OutOfOfficeUnknownSenderListener implements View.OnClickListener {
    private final CheckBox checkBox;
    final OutOfOfficeSettings settings;

    OutOfOfficeUnknownSenderListener(OutOfOfficeSettings outOfOfficeSettings, CheckBox checkBox) {
        this.settings = outOfOfficeSettings;
        this.checkBox = checkBox;
    }

    public final void onClick(final View v) {
        // A checkbox has already toggled when its click listener runs, so isChecked gives the new
        // state.
        if (this.checkBox.isChecked()) {
            this.settings.unknownSenderChecked = true;
            if (this.settings.knownSenderChecked) {
            }
        } else {
            this.settings.unknownSenderChecked = false;
        }
        this.checkBox.requestFocusFromTouch();
    }
}
