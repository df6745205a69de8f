/*
 * Click listener that steps the reminder value text backward through settings.reminderLabels,
 * using the index stored in the text view's tag and wrapping from 0 to lastOptionIndex.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.TextView;

final class ReminderCyclePrevListener implements View.OnClickListener {
    final ReminderSettings settings;
    private final TextView valueView;

    ReminderCyclePrevListener(ReminderSettings r, TextView textView) {
        settings = r;
        valueView = textView;
    }

    public final void onClick(View v) {
        // Index 0 wraps to lastOptionIndex, while index 2 moves to label 1 and stores "1" as the
        // new tag.
        settings.spareIndex = java.lang.Integer.parseInt(valueView.getTag()
                .toString());

        if (settings.spareIndex == 0) {
            valueView.setText(settings.reminderLabels[settings.lastOptionIndex]);
            valueView.setTag(settings.lastOptionIndex);
        } else {
            valueView.setText(settings.reminderLabels[settings.spareIndex - 1]);
            valueView.setTag(settings.spareIndex - 1 + "");
        }
    }
}
