/*
 * run calls the settings activity's retrySync, so the retry executes on this new thread.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

final class SyncRetryThread extends Thread {

    final SettingsExpList settings;

    SyncRetryThread(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }

    @Override
    public final void run() {
    	settings.retrySync();
    }

}
