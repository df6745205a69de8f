/*
 * Click handler that selects the first of two radio buttons: it sets OutOfOffice.oofState to 1,
 * checks radioOne, unchecks radioTwo and focuses radioOne.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class OutOfOfficeSelectRadioListener implements View.OnClickListener {
    private final RadioButton radioOne;
    private final RadioButton radioTwo;
    final OutOfOffice outOfOffice;

    OutOfOfficeSelectRadioListener(OutOfOffice outOfOffice, RadioButton button, RadioButton button2) {
        this.outOfOffice = outOfOffice;
        this.radioOne = button;
        this.radioTwo = button2;
    }

    public final void onClick(final View v) {
        this.outOfOffice.oofState =  1;
        // Both buttons are set here, so exactly one of the pair ends up checked.
        this.radioOne.setChecked(true);
        this.radioTwo.setChecked(false);
        this.radioOne.requestFocusFromTouch();
    }
}
