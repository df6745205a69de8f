/*
 * Click listener for the confirm button. It returns the chosen reminder to the caller in a
 * "REMINDER" extra with RESULT_OK, then closes the screen.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderOkListener implements View.OnClickListener {
    final ReminderSettings settings;
    private final RadioButton enableButton;
    private final TextView reminderText;
    private final RadioButton noneButton;

    ReminderOkListener(ReminderSettings r, RadioButton rb, TextView tv, RadioButton nb) {
        settings = r;
        enableButton = rb;
        reminderText = tv;
        noneButton = nb;
    }

    public final void onClick(View v) {

        // The checks run in order. The enable button wins and sends the value text as shown, such
        // as a label from reminderLabels. The none button sends "On Time". Any other state,
        // including nothing checked, sends "None".
        if (enableButton.isChecked()) {
            settings.reminderValue = reminderText.getText().toString();
            Intent i = new Intent();
            i.putExtra("REMINDER", settings.reminderValue);
            settings.setResult(Activity.RESULT_OK, i);
            settings.finish();
        } else if (noneButton.isChecked()) {
            settings.reminderValue = "On Time";
            Intent i = new Intent();
            i.putExtra("REMINDER", settings.reminderValue);
            settings.setResult(Activity.RESULT_OK, i);
            settings.finish();
        } else {
            settings.reminderValue = "None";
            Intent i = new Intent();
            i.putExtra("REMINDER", settings.reminderValue);
            settings.setResult(Activity.RESULT_OK, i);
            settings.finish();
        }
    }
}
