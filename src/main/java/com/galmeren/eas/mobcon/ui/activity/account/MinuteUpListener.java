/*
 * Steps a field on AutosyncTimeSettings forward through frequencyLabels indexes 0 to 4 and wraps
 * from 4 to 0. The tag holds the index as a decimal string and must parse as one.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class MinuteUpListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    private final TextView textView;

    MinuteUpListener(AutosyncTimeSettings settings, TextView view) {
        this.settings = settings;
        this.textView = view;
    }

    public final void onClick(View view) {
        int index = Integer.parseInt((String)this.textView.getTag());
        // Example: tag "4" becomes "0"; tag "2" becomes "3" and frequencyLabels[3] is shown.
        if (index == 4) {
            this.textView.setText(this.settings.frequencyLabels[0]);
            this.textView.setTag("" + 0);
        } else {
            this.textView.setText(this.settings.frequencyLabels[++index]);
            this.textView.setTag("" + index);
        }
    }
}
