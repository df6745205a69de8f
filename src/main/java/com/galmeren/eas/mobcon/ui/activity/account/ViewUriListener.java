/*
 * Opens the stored URI with an ACTION_VIEW intent, dismisses the dialog, resets menuCounter to 1
 * and reminderActive to false, then finishes the settings screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ViewUriListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;
    private final Uri    uri;

    ViewUriListener(SettingsExpList list, Uri uri) {
        this.list = list;
        this.uri  = uri;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", this.uri);
        // The viewer is started before this screen finishes, so it opens on top while the settings
        // screen closes.
        this.list.startActivity(intent);
        dialog.dismiss();
        EASSync.menuCounter = 1;
        AppState.reminderActive = false;
        this.list.finish();
        AppState.reminderActive = false;
    }
}
