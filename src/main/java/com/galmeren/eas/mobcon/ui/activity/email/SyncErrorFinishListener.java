/*
 * Handles the OK button of the wipe error dialog raised by SyncMessageHandler; the email list
 * activity finishes only when PolicyManager reports the device wiped.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class SyncErrorFinishListener implements DialogInterface.OnClickListener
{
    final SyncMessageHandler handler;

    SyncErrorFinishListener(SyncMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (PolicyManager.deviceWiped) {
            this.handler.expList.finish();
        }
    }
}
