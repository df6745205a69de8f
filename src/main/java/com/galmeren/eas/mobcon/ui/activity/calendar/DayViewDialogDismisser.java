/*
 * Runnable that dismisses the day view's bubble popup when one is set, dropping any exception the
 * dismiss throws.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class DayViewDialogDismisser implements Runnable {
    final CalendarDayView dayView;

    DayViewDialogDismisser(CalendarDayView view) {
        dayView = view;
    }

    @Override
    public final void run() {
        if (dayView.bubblePopup != null) {
            try {
                dayView.bubblePopup.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
