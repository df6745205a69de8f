/*
 * Click handler that sets OutOfOffice.oofState to 2, marks a date pick in progress and launches
 * OutOfOfficeDatePicker for a result, sending the current start and end values as extras.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

final class OutOfOfficeOpenPickerListener implements View.OnClickListener {
    private final RadioButton radioOne;
    private final RadioButton radioTwo;
    final OutOfOffice outOfOffice;

    OutOfOfficeOpenPickerListener(OutOfOffice outOfOffice, RadioButton button, RadioButton button2) {
        this.outOfOffice = outOfOffice;
        this.radioOne = button;
        this.radioTwo = button2;
    }

    public final void onClick(final View v) {
        this.outOfOffice.oofState =  2;
        this.outOfOffice.pickingDates = true;
        this.radioOne.setChecked(false);
        Intent intent = new Intent(this.outOfOffice, OutOfOfficeDatePicker.class);
        // These four keys are the same ones OutOfOfficePickerOkListener puts in its result intent.
        intent.putExtra("START_DATE", this.outOfOffice.startDate);
        intent.putExtra("END_DATE", this.outOfOffice.endDate);
        intent.putExtra("START_TIME", this.outOfOffice.startTime);
        intent.putExtra("END_TIME", this.outOfOffice.endTime);
        // Request code 1 differs from the 0 used to start the settings screen, so the two results
        // can be told apart.
        this.outOfOffice.startActivityForResult(intent, 1);
        this.radioTwo.requestFocusFromTouch();
    }
}
