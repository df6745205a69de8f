/*
 * Handler that turns sync replies and progress codes for the calendar day view into retries,
 * alerts, toasts, redraws and follow-up requests. Codes 0 and 3 carry an errMsg: provisioning and
 * not-enabled errors lead to a retry, while any other error re-enables ping, records the error and
 * shows an alert. Codes 1 and 4 carry a Msg shown as a toast, and only 1 also redraws and
 * refetches. Code 150 submits a follow-up command-147 request, 147 reports success as what 4, 109
 * restarts the ping service sync and reports success as what 1, and 5 starts the cache service.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;

final class SyncStatusHandler extends Handler {
    final CalendarDayView owner;

    SyncStatusHandler(CalendarDayView daysync) {
        this.owner = daysync;
    }

    @Override
    public final void handleMessage(Message message) {
        // A new SyncKeyDao is opened for each message and closed in the finally block, whichever
        // case runs or throws.
        SyncKeyDao SyncKeyDao = new SyncKeyDao(CalendarDayView.context);
        try {
            Message message1 = new Message();
            Bundle bundle = new Bundle();
            switch (message.what) {
            default:
                break;

            // Error replies; the wake lock is released first if one is set.
            case 0:
            case 3:
                if (this.owner.wakeLock != null)
                    this.owner.wakeLock.release();
                if (message.getData().getString("errMsg").equals("Device Provisioning required")
                        || message.getData().getString("errMsg").equals("Synchronization not enabled")) {
                    // CalendarSyncStartThread reads syncRequested to decide whether to run
                    // SyncHelper provisioning; on a wiped device the flag is left alone.
                    if (!PolicyManager.deviceWiped) {
                        this.owner.syncRequested = true;
                    }
                    if (message.getData().getString("errMsg").equals("Device Provisioning required")) {
                        // Only the provisioning error clears the account's policy key.
                        this.owner.account.setPolicyKey("");
                    }
                    // The retry route depends on the code: 0 calls startSync, 3 calls
                    // CalendarDayView.retrySync.
                    if (message.what == 0) {
                        this.owner.startSync();
                    } else if (message.what == 3) {
                        CalendarDayView.retrySync(this.owner);
                    }
                } else {
                    // For other errors ping is re-enabled and the cache entry set to true by
                    // CalendarSyncStartThread is put back to false for this account.
                    PingManager.accountPingEnabled.put(owner.account.getEmail(), Boolean.TRUE);
                    HashUtil.cache.put(owner.account.getEmail(), Boolean.FALSE);
                    CalendarDayView.clearSyncFlags();
                    this.owner.finishActivity(2);
                    // The wipe text built in CalendarSyncStartThread is alerted but not passed to
                    // the DAO; any other error goes to SyncKeyDao.updateSyncKey for Calendar with
                    // ERROR and the message's Msg value.
                    if (!message.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
                        String as1[] = {
                                "ERROR"
                        };
                        String as2[] = {
                                message.getData().getString("Msg")
                        };
                        Context context = CalendarDayView.context;
                        SyncKeyDao.updateSyncKey("Calendar", as1, as2, this.owner.account.getEmail());
                    }
                    this.owner.showAlert(message.getData().getString("errMsg"), "ERROR");
                }
                break;

            // Success or status replies carrying a Msg; the wake lock release has its own try so a
            // failed release does not stop the toast or refresh.
            case 1:
            case 4:
                if (this.owner.wakeLock != null)
                    try {
                        this.owner.wakeLock.release();
                    } catch (Exception ex) {
                    }
                // With EASSync.suppressAlerts set, no toast is shown and the view is redrawn and
                // refetched for both 1 and 4.
                if (EASSync.suppressAlerts) {
                    this.owner.calendarView.invalidate();
                    this.owner.launchDataFetch();
                    this.owner.finishActivity(2);
                    break;
                }
                Toast toast = Toast.makeText(CalendarDayView.context, message.getData().getString("Msg"),
                        Toast.LENGTH_SHORT);
                // Gravity 1 is Gravity.CENTER_HORIZONTAL.
                toast.setGravity(1, 0, 0);
                toast.show();
                this.owner.finishActivity(2);
                // Only what 1 redraws and refetches; what 4, sent by case 147, just shows the
                // toast.
                if (message.what != 4) {
                    this.owner.calendarView.invalidate();
                    this.owner.launchDataFetch();
                    break;
                }
                break;

            // Clears the sync flags and removes any pending hideBubble callback from the calendar
            // view's handler. Failures there, such as a view with no handler, are ignored, and the
            // cache service is then started on a new thread.
            case 5:
                CalendarDayView.clearSyncFlags();
                try {
                    this.owner.calendarView.getHandler()
                            .removeCallbacks(this.owner.hideBubble);
                } catch (Exception ex) {
                }
                (new Thread(new PendingSyncRunnable(this))).start();
                break;

            // Same reset as the error path, then PingService is started with action START_SYNC for
            // the default account key, and a success message goes to the UI handler as what 1.
            case 109:
                CalendarDayView.clearSyncFlags();
                PingManager.accountPingEnabled.put(this.owner.account.getEmail(), Boolean.TRUE);
                HashUtil.cache.put(this.owner.account.getEmail(), Boolean.FALSE);
                this.owner.wakeLock.release();
                Intent intent = new Intent(CalendarDayView.context, PingService.class);
                intent.setAction("START_SYNC");
                intent.putExtra("EMAIL", HashUtil.defaultKey);
                CalendarDayView.context.startService(intent);
                bundle.putString("Msg", "Calendar Synchronization completed successfully");
                message1.setData(bundle);
                message1.what = 1;
                this.owner.uiHandler.sendMessage(message1);
                break;

            // Reports success as what 4, which shows a toast without refetching unless alerts are
            // suppressed.
            case 147:
                CalendarDayView.clearSyncFlags();
                bundle.putString("Msg", "Calendar Synchronization completed successfully");
                message1.setData(bundle);
                message1.what = 4;
                this.owner.uiHandler.sendMessage(message1);
                this.owner.wakeLock.release();
                break;

            // Follow-up to the command-150 request from CalendarSyncStartThread: a second request
            // for the same account with command 147 is submitted, and the request-code-7 activity
            // is closed.
            case 150:
                CalendarDayView.clearSyncFlags();
                SyncRequest request = new SyncRequest();
                request.account = this.owner.account;
                request.handler = this.owner.uiHandler;
                request.context = CalendarDayView.context;
                request.application = this.owner.getApplication();
                request.command = 147;
                request.progressHandler = this.owner.syncHandler;
                SyncDispatcher.forAccount(this.owner.account.getEmail()).submit(request);
                this.owner.finishActivity(7);
                break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            SyncKeyDao.close();
        }
    }
}
