/*
 * Background thread that starts a calendar sync for the owner's selected event while holding a
 * wake lock. It prepares the sync, disables ping for the default key, provisions the account if
 * syncRequested is set, then takes one of three paths. On a wiped device it sends an error message
 * with what 3 to the UI handler. With a server id it submits a command-150 SyncRequest to the
 * account's dispatcher and leaves the wake lock held for SyncStatusHandler to release. Otherwise
 * it finishes the activity with RESULT_OK, and a SyncException takes the same error path as the
 * wipe case.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

final class CalendarSyncStartThread extends Thread {
    final CalendarDayView owner;

    CalendarSyncStartThread(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void run() {
        CalendarDayView.prepareSync(this.owner, HashUtil.defaultKey);
        PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.FALSE);
        boolean setupNeeded = EASSync.accountSetupNeeded;
        Message message = new Message();
        Bundle bundle = new Bundle();
        // "power" is the Context.POWER_SERVICE name.
        PowerManager systemService = (PowerManager) this.owner.getSystemService("power");
        // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen
        // may go off; the lock is stored on the owner so SyncStatusHandler can release it.
        this.owner.wakeLock = systemService.newWakeLock(1, "Daylink Tag");
        this.owner.wakeLock.acquire();
        try {
            // The flag is cleared before provisioning, so one request leads to at most one
            // provisioning attempt.
            if (this.owner.syncRequested) {
                this.owner.syncRequested = false;
                SyncHelper.initialize(this.owner.getApplication(), this.owner.account.getEmail());
                SyncHelper.provision(this.owner.account, this.owner.syncHandler);
            }
            // The wake lock is released before the error message is sent, since no request will be
            // submitted that could release it later.
            if (PolicyManager.deviceWiped) {
                // a wiped device may not sync until the partnership is removed
                this.owner.finishActivity(7);
                this.owner.wakeLock.release();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 3;
                this.owner.uiHandler.sendMessage(message);
            } else if (!this.owner.selectedEvent.getServerId().equals("")) {
                // True is stored under the account email while the request runs; SyncStatusHandler
                // puts false back in its error and 109 cases.
                HashUtil.cache.put(this.owner.account.getEmail(), Boolean.TRUE);
                SyncRequest request = new SyncRequest();
                request.account = this.owner.account;
                request.handler = this.owner.uiHandler;
                request.context = CalendarDayView.context;
                request.application = this.owner.getApplication();
                // SyncStatusHandler answers a message with what 150 by clearing sync flags and
                // submitting a follow-up request with command 147.
                request.command = 150;
                request.event = this.owner.selectedEvent;
                request.action = this.owner.pendingAction;
                request.serverId = this.owner.selectedEvent.getServerId();
                request.progressHandler = this.owner.syncHandler;
                SyncDispatcher.forAccount(this.owner.account.getEmail()).submit(request);
            } else {
                this.owner.finishActivity(2);
                this.owner.wakeLock.release();
                this.owner.setResult(-1);
                this.owner.finish();
            }
        } catch (SyncException exception) {
            this.owner.finishActivity(7);
            this.owner.wakeLock.release();
            bundle.putString("errMsg", exception.getMessage());
            message.setData(bundle);
            message.what = 3;
            this.owner.uiHandler.sendMessage(message);
        }
    }
}
