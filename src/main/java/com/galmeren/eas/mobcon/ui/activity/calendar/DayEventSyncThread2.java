/*
 * Runs a calendar sync for the day-event view on a background thread while holding a wake lock. On
 * the first run it also initializes and provisions the account, guarded by the view's initPending
 * flag. The wipe path, the success path and the SyncException path each close the activity started
 * with request code 2 and release the wake lock. A device wipe or a SyncException is reported to
 * the view's handler as a message with what set to 0 and the text under the errMsg key.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync2.SyncHelper;

final class DayEventSyncThread2 extends Thread {

    final CalendarDayEventView dayEventView;

    DayEventSyncThread2(CalendarDayEventView calendardayeventview) {
        super();
        dayEventView = calendardayeventview;
    }

    @Override
    public final void run() {
        PowerManager powermanager = (PowerManager) dayEventView.getSystemService("power");
        android.os.PowerManager.WakeLock wakelock = powermanager.newWakeLock(1, "RemoSync Tag");
        wakelock.acquire();
        Message message = new Message();
        Bundle bundle = new Bundle();
        try {
            // Marks the view as syncing before any provisioning or network work starts.
            dayEventView.syncing = true;
            // The flag is cleared before the one-time provisioning, so it runs on
            // the first sync only.
            if (dayEventView.initPending) {
                dayEventView.initPending = false;
                SyncHelper.initialize(dayEventView.context, dayEventView.account.getEmail());
                SyncHelper.provision(dayEventView.account, null);
            }
            // Checked after the optional provisioning step and before the calendar sync. When it
            // is set, the sync is skipped and an error message goes to the handler instead.
            if (PolicyManager.deviceWiped) {
                dayEventView.finishActivity(2);
                wakelock.release();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 0;
                dayEventView.handler.sendMessage(message);
                return;
            }
            // SyncHelper is initialized on every run, not only the first, before the calendar
            // sync.
            SyncHelper.initialize(dayEventView.context, dayEventView.account.getEmail());
            SyncHelper.syncCalendar(dayEventView.account, null);
            dayEventView.finishActivity(2);
            wakelock.release();
            return;
        } catch (SyncException snsyncexception) {
            dayEventView.finishActivity(2);
            wakelock.release();
            // The exception's message becomes the errMsg text that the handler receives.
            bundle.putString("errMsg", snsyncexception.getMessage());
            message.setData(bundle);
            message.what = 0;
            dayEventView.handler.sendMessage(message);
        }
    }
}
