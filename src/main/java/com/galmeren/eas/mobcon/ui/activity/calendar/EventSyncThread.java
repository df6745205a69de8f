/*
 * Background job for the event editor that provisions the account, if a request is pending, and
 * then hands the edited item to the account's SyncDispatcher as a SyncRequest with command 150. It
 * acquires a partial wake lock stored on the editor. In this method the lock is released only on
 * the wipe and SyncException paths, each of which sends what 0 with errMsg to the editor's
 * handler.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

final class EventSyncThread extends Thread {
    final CalendarEventAddEdit eventEdit;

    EventSyncThread(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void run() {
        PowerManager pm = (PowerManager) eventEdit
                .getSystemService(Context.POWER_SERVICE);
        // The lock is kept in eventEdit.wakeLock rather than in a local variable, so other code
        // holding the editor can reach it.
        eventEdit.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "RemoSync Tag");
        eventEdit.wakeLock.acquire();
        Message message = new Message();
        Bundle data = new Bundle();
        try {
            // The flag is cleared before provisioning, so it runs at most once per pending
            // request.
            if (eventEdit.syncPending) {
                eventEdit.syncPending = false;
                SyncHelper.initialize(
                        eventEdit.syncContext,
                        eventEdit.account.getEmail());
                SyncHelper.provision(eventEdit.account, null);
            }
            // The lock is released before finishActivity(2) here, the reverse of
            // DayEventSyncThread's order, and no dispatch happens once a wipe is flagged.
            if (PolicyManager.deviceWiped) {
                eventEdit.wakeLock.release();
                eventEdit.finishActivity(2);
                data.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(data);
                message.what = 0;
                eventEdit.handler.sendMessage(message);
            } else if (!eventEdit.syncItem.getItemId().equals("")) {
                // The cache entry for this email is set to TRUE before the request is built and
                // dispatched.
                HashUtil.cache.put(eventEdit.account.getEmail(), Boolean.TRUE);
                SyncRequest request = new SyncRequest();
                request.account = eventEdit.account;
                request.handler = eventEdit.handler;
                request.context = eventEdit.context;
                request.application = eventEdit.getApplication();
                request.command = 150;
                request.payload = eventEdit.syncItem;
                request.mode = eventEdit.mode;
                request.itemId = eventEdit.syncItem.getItemId();
                request.syncKey = eventEdit.syncKey;
                // forAccount picks the dispatcher by email. The request carries the editor's
                // handler, mode and sync key along with the item.
                SyncDispatcher.forAccount(eventEdit.account.getEmail()).dispatch(request);
            }
        } catch (SyncException e) {
            eventEdit.wakeLock.release();
            eventEdit.finishActivity(2);
            data.putString("errMsg", e.getMessage());
            message.setData(data);
            message.what = 0;
            eventEdit.handler.sendMessage(message);
        }
    }
}
