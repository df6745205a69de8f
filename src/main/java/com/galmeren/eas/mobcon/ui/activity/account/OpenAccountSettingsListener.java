/*
 * Clears EASSync.pinRequired and starts AccountSettings for a result, passing ACTION 5 and the
 * current account's type as extras.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class OpenAccountSettingsListener implements DialogInterface.OnClickListener {
    final SettingsExpList list;

    OpenAccountSettingsListener(SettingsExpList list) {
        this.list = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
        EASSync.pinRequired = false;
        Intent intent = new Intent(this.list.context, AccountSettings.class);
        Bundle extras = new Bundle();
        extras.putInt("ACTION", 5);
        extras.putShort("Account Type", this.list.account.getAccountType());
        intent.putExtras(extras);
        // Request code 0 is the value the settings screen's onActivityResult receives when
        // AccountSettings returns.
        this.list.startActivityForResult(intent, 0);
    }
}
