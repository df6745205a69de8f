/*
 * Background thread started by DateSetListener that reloads the week for the picked date and then
 * closes the request-code-9 progress screen.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class DateFetchThread extends Thread {
    final DateSetListener listener;

    DateFetchThread(DateSetListener daysync) {
        this.listener = daysync;
    }

    @Override
    public final void run() {
        this.listener.owner.reloadWeek();
        this.listener.owner.finishActivity(9);
    }
}
