/*
 * Receives sync outcomes and restarts sync. Code 0 records a failure on EmailExpList and forwards
 * it to SyncMessageHandler as code 100. Code 106 clears failure state and forwards code 1. Both
 * codes start PingService with START_SYNC for the default key.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class SyncRestartHandler extends Handler
{
    SyncRestartHandler(EmailExpList expList) {
        this.expList = expList;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        SyncKeyDao folderDao = new SyncKeyDao(this.expList.context);
        try {
            // For every message, any held wake lock is released and dropped before the code is
            // even checked, and release errors are ignored.
            if (this.expList.wakeLock != null) {
                this.expList.wakeLock.release();
                this.expList.wakeLock = null;
            }
        }
        catch (Exception ex) {
        }
        try {
            switch (message.what) {
                case 0: {
                    this.expList.releaseWakeLock();
                    PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
                    // syncFailed and statusMessage are set before code 100 is sent because
                    // SyncMessageHandler reads them to pick its error path.
                    this.expList.syncFailed = true;
                    HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
                    this.expList.statusMessage = message.getData().getString("errMsg");
                    this.expList.syncMessageHandler.sendEmptyMessage(100);
                    Intent intent = new Intent(this.expList.context, PingService.class);
                    intent.setAction("START_SYNC");
                    intent.putExtra("EMAIL", HashUtil.defaultKey);
                    // Sync is restarted only after the error report has been queued.
                    this.expList.context.startService(intent);
                    break;
                }
                case 106: {
                    this.expList.releaseWakeLock();
                    // Clearing syncFailed before queuing code 1 makes SyncMessageHandler take its
                    // success branch.
                    this.expList.syncFailed = false;
                    EmailExpList.loaded = false;
                    PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
                    HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
                    Intent intent = new Intent(this.expList.context, PingService.class);
                    intent.setAction("START_SYNC");
                    intent.putExtra("EMAIL", HashUtil.defaultKey);
                    this.expList.context.startService(intent);
                    this.expList.syncMessageHandler.sendEmptyMessage(1);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The DAO opened at the start is closed whatever happened above.
            folderDao.close();
        }
    }
    
    final EmailExpList expList;
}
