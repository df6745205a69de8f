/*
 * Click listener for the radio button that turns a timed reminder on. When it is checked, it shows
 * the time button, value text and step button, unchecks the on-time and none options, and resets
 * the value to the first label.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderEnableListener implements View.OnClickListener {
    final ReminderSettings settings;
    private final RadioButton enableButton;
    private final Button timeButton;
    private final TextView valueView;
    private final Button stepButton;
    private final RadioButton onTimeButton;
    private final RadioButton noneButton;

    ReminderEnableListener(ReminderSettings r, RadioButton rb, Button tb,
            TextView tv, Button sb, RadioButton otb, RadioButton noneb) {
        settings = r;
        enableButton = rb;
        timeButton = tb;
        valueView = tv;
        stepButton = sb;
        onTimeButton = otb;
        noneButton = noneb;
    }

    public final void onClick(View v) {

        if (enableButton.isChecked()) {
            timeButton.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
            stepButton.setVisibility(View.VISIBLE);
            onTimeButton.setChecked(false);
            noneButton.setChecked(false);
            // Resetting the tag to "0" keeps the index read by the cycle listeners in step with
            // the label shown, reminderLabels[0].
            valueView.setTag("0");
            valueView.setText(settings.reminderLabels[0]);
        }
    }
}
