/*
 * Dialog button handler that closes the AutosyncTimeSettings screen only when
 * PolicyManager.deviceWiped is set.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;

    FinishDialogListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // The static flag is read when the button is clicked. When it is false the click has no
        // effect here.
        if (PolicyManager.deviceWiped) {
            this.settings.finish();
        }

    }
}
