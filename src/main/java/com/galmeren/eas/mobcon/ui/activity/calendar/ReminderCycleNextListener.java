/*
 * Click listener that steps the reminder value text forward through settings.reminderLabels. It
 * keeps the current index as a string tag on the text view and wraps from lastOptionIndex back to
 * 0.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.TextView;

final class ReminderCycleNextListener implements View.OnClickListener {
    final ReminderSettings settings;
    private final TextView valueView;

    ReminderCycleNextListener(ReminderSettings r, TextView textView) {
        settings = r;
        valueView = textView;
    }

    public final void onClick(View v) {
        // The tag must hold a parseable integer; with lastOptionIndex 3, tag "3" wraps to label 0
        // and tag "1" moves to label 2.
        settings.spareIndex = java.lang.Integer.parseInt(valueView.getTag()
                .toString());

        if (settings.spareIndex == settings.lastOptionIndex) {
            valueView.setText(settings.reminderLabels[0]);
            valueView.setTag("0");
        } else {
            valueView.setText(settings.reminderLabels[settings.spareIndex + 1]);
            valueView.setTag(settings.spareIndex + 1 + "");
        }
    }
}
