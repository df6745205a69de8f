/*
 * Background job for the day-event screen that holds a partial wake lock while it provisions the
 * account, if a request is pending, and then syncs the calendar. The outcome goes back to the
 * screen as a Message on its uiHandler, with an errMsg string in the Bundle: what 0 for a wipe or
 * a SyncException, and what 4 for success. When the calendar item has an empty id, nothing is
 * synced and the activity finishes with RESULT_OK instead.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync2.SyncHelper;

final class DayEventSyncThread extends Thread {
    final CalendarDayEventView dayEventView;

    DayEventSyncThread(CalendarDayEventView view) {
        dayEventView = view;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        Bundle data = new Bundle();
        // A partial wake lock keeps the CPU running while the screen may be off; the three
        // outcomes below and the SyncException handler each release it before reporting.
        PowerManager pm = (PowerManager) dayEventView
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "RemoSync Tag");
        wakeLock.acquire();
        try {
            // The flag is cleared before provisioning, so it runs at most once per pending
            // request.
            if (dayEventView.syncPending) {
                dayEventView.syncPending = false;
                SyncHelper.initialize(dayEventView.context,
                        dayEventView.account.getEmail());
                SyncHelper.provision(dayEventView.account, null);
            }
            // A set deviceWiped flag takes priority over syncing: the child activity with request
            // code 2 is finished and what 0 carries the wipe message.
            if (PolicyManager.deviceWiped) {
                dayEventView.finishActivity(2);
                wakeLock.release();
                data
                        .putString(
                                "errMsg",
                                "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                msg.setData(data);
                msg.what = 0;
                dayEventView.uiHandler.sendMessage(msg);
            } else if (!dayEventView.calendarItem.getItemId().equals("")) {
                SyncHelper.initialize(dayEventView.context, dayEventView.account
                        .getEmail());
                SyncHelper.syncCalendar(dayEventView.account, null);
                // The session is initialised again before the second calendar sync, which takes in
                // what the first one left.
                SyncHelper.initialize(dayEventView.context, dayEventView.account
                        .getEmail());
                SyncHelper.syncCalendar(dayEventView.account, null);
                dayEventView.finishActivity(2);
                wakeLock.release();
                data.putString("errMsg",
                        "Calendar Synchronization completed successfully");
                msg.setData(data);
                msg.what = 4;
                dayEventView.uiHandler.sendMessage(msg);
            } else {
                dayEventView.finishActivity(2);
                wakeLock.release();
                dayEventView.setResult(Activity.RESULT_OK);
                dayEventView.finish();
            }
        } catch (SyncException e) {
            dayEventView.finishActivity(2);
            wakeLock.release();
            data.putString("errMsg", e.getMessage());
            msg.setData(data);
            msg.what = 0;
            dayEventView.uiHandler.sendMessage(msg);
        }
    }
}
