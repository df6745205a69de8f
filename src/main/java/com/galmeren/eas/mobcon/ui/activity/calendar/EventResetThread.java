/*
 * Thread that, for the editor's account id, turns off ping and the scheduler sync flag and sets
 * the HashUtil cache entry to TRUE, then calls CalendarEventAddEdit.finishSetup.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;

final class EventResetThread extends Thread {
    final CalendarEventAddEdit eventEdit;

    EventResetThread(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void run() {
        // All three map writes come before finishSetup, so it runs with these entries already in
        // place.
        PingManager.accountPingEnabled.put(eventEdit.accountId, Boolean.FALSE);
        HashUtil.cache.put(eventEdit.accountId, Boolean.TRUE);
        SyncScheduler.syncFlags.put(eventEdit.accountId, Boolean.FALSE);
        boolean res = EASSync.accountSetupNeeded;
        CalendarEventAddEdit.finishSetup(eventEdit);
    }
}
