/*
 * Dialog button listener that cancels the dialog it is attached to and does nothing else.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewCancelListener implements DialogInterface.OnClickListener {
    final UniversalDayView view;

    UniversalDayViewCancelListener(UniversalDayView u) {
        view = u;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
