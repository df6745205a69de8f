/*
 * Background thread that turns off pinging for the default key and starts account cleanup. It then
 * closes any activity started with request code 9, resets shared EASSync, AppState and
 * PolicyManager flags, and finishes the settings screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;

import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class ReloadAccountThread extends Thread {
    final SettingsExpList list;

    ReloadAccountThread(SettingsExpList list) {
        this.list = list;
    }

    public final void run() {
        PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.valueOf(false));
        boolean setupNeeded = EASSync.accountSetupNeeded;
        EASSync.enabled = true;
        AccountManager manager = AccountManager.getInstance();
        Context context = this.list.context;
        String key = HashUtil.defaultKey;
        manager.startAccountCleanup(context);
        // Closes the child launched with request code 9 before this screen itself finishes below.
        this.list.finishActivity(9);
        AppState.reminderActive = false;
        PolicyManager.deviceWiped = true;
        EASSync.paused = false;
        this.list.finish();
    }
}
