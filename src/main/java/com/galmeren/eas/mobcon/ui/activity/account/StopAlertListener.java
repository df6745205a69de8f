/*
 * Dialog handler that clears pinRequired, cancels this app's notifications, stops the PingService
 * sound if it is playing, and then calls SettingsExpList.stopSync.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class StopAlertListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    StopAlertListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
        try {
            EASSync.pinRequired = false;
            NotificationManager notificationManager = (NotificationManager)this.list.getSystemService("notification");
            notificationManager.cancelAll();

            // This inner try has its own catch, so a failure around the player still lets stopSync
            // run; any other failure is swallowed by the outer catch.
            try {
                if(PingService.player.isPlaying()) {
                    PingService.player.stop();
                }
            } catch (Exception ignored) {
                ;
            }

            SettingsExpList.stopSync(this.list);
        } catch (Exception ignored) {
            ;
        }

    }
}
