/*
 * Click listener for the radio button that turns the reminder off. When that button is checked, it
 * hides the time button, the value text and the step button, and unchecks the on-time and none
 * radio buttons so that only one option stays selected.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderDisableListener implements android.view.View.OnClickListener {
    final ReminderSettings settings;
    private final RadioButton disableButton;
    private final Button timeButton;
    private final TextView valueView;
    private final Button stepButton;
    private final RadioButton onTimeButton;
    private final RadioButton noneButton;

    ReminderDisableListener(ReminderSettings r, RadioButton db, Button tb,
            TextView tv, Button sb, RadioButton otb, RadioButton noneb) {
        settings = r;
        disableButton = db;
        timeButton = tb;
        valueView = tv;
        stepButton = sb;
        onTimeButton = otb;
        noneButton = noneb;
    }

    public final void onClick(View v) {

        // If the button is not checked after the click, nothing changes.
        if (disableButton.isChecked()) {
            timeButton.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
            stepButton.setVisibility(View.GONE);
            onTimeButton.setChecked(false);
            noneButton.setChecked(false);
        }
    }
}
