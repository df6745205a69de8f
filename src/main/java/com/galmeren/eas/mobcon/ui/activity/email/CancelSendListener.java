/*
 * Handler for the No button of the empty-mail warning in SendMailClickListener; it does nothing,
 * so nothing is sent and the compose screen stays open.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class CancelSendListener implements DialogInterface.OnClickListener {
    final SendMailClickListener sendListener;

    CancelSendListener(SendMailClickListener onClickListener) {
        sendListener = onClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
