/*
 * Steps an hour field on AutosyncTimeSettings forward by one through timeLabels and wraps from 23
 * to 0. The tag holds the index as a decimal string and must parse as one.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourUpWrapListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    private final TextView textView;

    HourUpWrapListener(AutosyncTimeSettings settings, TextView view) {
        this.settings = settings;
        this.textView = view;
    }

    public final void onClick(View view) {
        int index = Integer.parseInt((String)this.textView.getTag());
        // Example: tag "23" becomes "0"; tag "9" becomes "10" and timeLabels[10] is shown.
        if (index == 23) {
            this.textView.setText(this.settings.timeLabels[0]);
            this.textView.setTag("" + 0);
        } else {
            this.textView.setText(this.settings.timeLabels[++index]);
            this.textView.setTag("" + index);
        }

    }
}
