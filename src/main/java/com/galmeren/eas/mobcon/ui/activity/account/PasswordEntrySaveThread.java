/*
 * Runs the post-wipe teardown on its own thread: turns pinging off for the default account key,
 * starts account cleanup and closes the activity opened with request code 9. It then finishes
 * PasswordEntry with result code -1 (RESULT_OK).
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;

final class PasswordEntrySaveThread extends Thread {
    final PasswordEntry entry;

    PasswordEntrySaveThread(PasswordEntry passwordEntry) {
        this.entry = passwordEntry;
    }

    public final void run() {
        PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.FALSE);
        if (!EASSync.accountSetupNeeded) {
        }
        AccountManager.getInstance().startAccountCleanup(this.entry.context);
        this.entry.finishActivity(9);
        EASSync.pinRequired = false;
        // Setting deviceWiped lets OutOfOfficeCloseListener close its screen even without a save.
        PolicyManager.deviceWiped = true;
        this.entry.setResult(-1);
        this.entry.finish();
    }
}
