/*
 * Runs on a background thread: it sets three flags for the current account's email in shared
 * static maps, then asks the owning task editor to sync its tasks.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;

final class TaskCacheResetThread extends Thread {
    final TaskAddEdit activity;

    TaskCacheResetThread(TaskAddEdit activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TaskExpList.account must be set before the thread starts, or getEmail throws
        // NullPointerException on this thread; each put replaces any earlier value for that email.
        PingManager.accountPingEnabled.put(TaskExpList.account.getEmail(), Boolean.FALSE);
        HashUtil.cache.put(TaskExpList.account.getEmail(), Boolean.TRUE);
        SyncScheduler.syncFlags.put(TaskExpList.account.getEmail(), Boolean.FALSE);
        boolean accountSetupNeeded = EASSync.accountSetupNeeded;
        this.activity.syncTasks();
    }
}
