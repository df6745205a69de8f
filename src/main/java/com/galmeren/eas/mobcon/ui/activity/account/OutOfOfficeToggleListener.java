/*
 * Click handler for OutOfOffice's enabled checkbox. It enables or disables both radio buttons and
 * the action button together, and sets oofState to 1 or 0 to match.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

final class OutOfOfficeToggleListener implements View.OnClickListener {
    private final RadioButton firstRadio;
    private final RadioButton secondRadio;
    final OutOfOffice outOfOffice;
    private final Button actionButton;

    OutOfOfficeToggleListener(OutOfOffice outOfOffice, RadioButton button, RadioButton button2, Button button3) {
        this.outOfOffice = outOfOffice;
        this.firstRadio = button;
        this.secondRadio = button2;
        this.actionButton = button3;
    }

    public final void onClick(final View v) {
        String debugMessage = "cbEnabled.isChecked(): " + this.outOfOffice.enabledBox.isChecked();
        OutOfOffice.logDebug();
        // The checkbox has already toggled when this runs, so isChecked gives the new state.
        if (this.outOfOffice.enabledBox.isChecked()) {
            this.firstRadio.setEnabled(true);
            this.secondRadio.setEnabled(true);
            this.firstRadio.requestLayout();
            this.actionButton.setEnabled(true);
            // If neither option is chosen when the controls are enabled, the first is checked so a
            // selection exists; an existing choice is kept.
            if (!this.firstRadio.isChecked() && !this.secondRadio.isChecked()) {
                this.firstRadio.setChecked(true);
            }
            this.outOfOffice.oofState =  1;
        } else {
            // Disabling leaves the radios' checked states unchanged, so the previous choice
            // reappears when they are enabled again.
            this.firstRadio.setEnabled(false);
            this.secondRadio.setEnabled(false);
            this.actionButton.setEnabled(false);
            this.outOfOffice.oofState =  0;
        }
        this.outOfOffice.enabledBox.requestFocusFromTouch();
    }
}
