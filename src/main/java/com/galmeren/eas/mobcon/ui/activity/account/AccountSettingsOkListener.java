/*
 * Dialog OK handler that reports RESULT_OK (-1) to whichever activity started AccountSettings,
 * then closes the AccountSettings screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class AccountSettingsOkListener implements DialogInterface.OnClickListener {
    final AccountSettings settings;

    AccountSettingsOkListener(AccountSettings settings) {
        this.settings = settings;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.settings.setResult(-1);
        this.settings.finish();
    }
}
