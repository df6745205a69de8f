/*
 * Thread that resets shared state, prepares the event and sends message 8 to the progress view's
 * handler. It then, for the account's email, turns off ping and the scheduler sync flag, sets the
 * HashUtil cache entry to TRUE, and calls finishSetup.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;

final class EventStartSyncThread extends Thread {
    final CalendarEventAddEdit eventEdit;

    EventStartSyncThread(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void run() {
        CalendarEventAddEdit.resetState();
        CalendarEventAddEdit.prepareEvent(eventEdit);
        ProgressView.progressHandler.sendEmptyMessage(8);
        // Unlike EventResetThread, these maps are keyed by the account's email rather than by
        // accountId.
        PingManager.accountPingEnabled.put(eventEdit.account.getEmail(), Boolean.FALSE);
        SyncScheduler.syncFlags.put(eventEdit.account.getEmail(), Boolean.FALSE);
        HashUtil.cache.put(eventEdit.account.getEmail(), Boolean.TRUE);
        boolean res = EASSync.accountSetupNeeded;
        CalendarEventAddEdit.finishSetup(eventEdit);
    }
}
