/*
 * Steps a field on AutosyncTimeSettings back through frequencyLabels indexes 0 to 4 and wraps from
 * 0 to 4. The tag holds the index as a decimal string and must parse as one.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class MinuteDownListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    private final TextView textView;

    MinuteDownListener(AutosyncTimeSettings settings, TextView view) {
        this.settings = settings;
        this.textView = view;
    }

    public final void onClick(View view) {
        int index = Integer.parseInt((String)this.textView.getTag());
        // Example: tag "0" becomes "4"; tag "2" becomes "1" and frequencyLabels[1] is shown.
        if (index == 0) {
            this.textView.setText(this.settings.frequencyLabels[4]);
            this.textView.setTag("" + 4);
        } else {
            this.textView.setText(this.settings.frequencyLabels[--index]);
            this.textView.setTag("" + index);
        }

    }
}
