/*
 * Click listener that closes the reminder settings screen with finish, without setting a result
 * first.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class ReminderCancelListener implements View.OnClickListener {
    final ReminderSettings settings;

    ReminderCancelListener(ReminderSettings r) {
        settings = r;
    }

    public final void onClick(View v) {
        settings.finish();
    }
}
