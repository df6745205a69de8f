/*
 * Runnable that dismisses the week view's dialog if one is set, printing and swallowing any
 * IllegalArgumentException that dismiss throws.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class DismissDialogTask implements Runnable {
    final CalendarWeekView weekView;

    DismissDialogTask(CalendarWeekView v) {
        weekView = v;
    }

    public final void run() {
        try {
            if (weekView.dialog != null) {
                weekView.dialog.dismiss();
            }
        } catch (IllegalArgumentException ei) {
            ei.printStackTrace();
        }
    }
}
