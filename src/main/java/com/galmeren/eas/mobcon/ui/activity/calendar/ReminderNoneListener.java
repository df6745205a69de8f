/*
 * Click listener for the radio button held as noneButton. When it is checked, it hides the time
 * button, value text and step button, unchecks the on-time and disable buttons, and sets the value
 * text to "0 min".
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderNoneListener implements View.OnClickListener {
    final ReminderSettings settings;
    private final RadioButton noneButton;
    private final Button timeButton;
    private final TextView valueView;
    private final Button stepButton;
    private final RadioButton onTimeButton;
    private final RadioButton disableButton;

    ReminderNoneListener(ReminderSettings r, RadioButton rb, Button tb,
            TextView tv, Button sb, RadioButton otb, RadioButton db) {
        settings = r;
        noneButton = rb;
        timeButton = tb;
        valueView = tv;
        stepButton = sb;
        onTimeButton = otb;
        disableButton = db;
    }

    public final void onClick(View v) {

        if (noneButton.isChecked()) {
            timeButton.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
            stepButton.setVisibility(View.GONE);
            onTimeButton.setChecked(false);
            disableButton.setChecked(false);
            // The text is set even though the view is hidden, and the tag is left as it was, so
            // the cycle listeners still read the last index.
            valueView.setText("0 min");
        }
    }
}
