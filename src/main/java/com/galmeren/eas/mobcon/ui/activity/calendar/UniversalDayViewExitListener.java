/*
 * Dialog button listener that finishes the day view only when PolicyManager.deviceWiped is set;
 * otherwise the click leaves the screen open.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewExitListener implements DialogInterface.OnClickListener {
    final UniversalDayView view;

    UniversalDayViewExitListener(UniversalDayView u) {
        view = u;
    }

    public final void onClick(DialogInterface dialog, int id) {
        if (com.galmeren.eas.account.PolicyManager.deviceWiped) {
            view.finish();
        }
    }
}
