/*
 * Steps an hour field on AutosyncTimeSettings back by one through timeLabels and wraps from 0 to
 * 23. The tag holds the index as a decimal string and must parse as one.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class HourDownWrapListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    private final TextView textView;

    HourDownWrapListener(AutosyncTimeSettings settings, TextView view) {
        this.settings = settings;
        this.textView = view;
    }

    public final void onClick(View view) {
        int index = Integer.parseInt((String)this.textView.getTag());
        // Example: tag "0" becomes "23"; tag "9" becomes "8" and timeLabels[8] is shown.
        if (index == 0) {
            this.textView.setText(this.settings.timeLabels[23]);
            this.textView.setTag("" + 23);
        } else {
            this.textView.setText(this.settings.timeLabels[--index]);
            this.textView.setTag("" + index);
        }

    }
}
