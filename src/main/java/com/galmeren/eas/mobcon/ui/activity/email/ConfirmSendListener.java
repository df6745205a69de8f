/*
 * Handler for the Yes button of the empty subject and body warning: it sends the mail anyway
 * through the same ComposeEmail.finishCompose step used by SendMailClickListener.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ConfirmSendListener implements DialogInterface.OnClickListener {
    final SendMailClickListener sendListener;

    ConfirmSendListener(SendMailClickListener onClickListener) {
        sendListener = onClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ComposeEmail.finishCompose(sendListener.activity);
        // The bean is updated from the original sender only when both the sender and the built
        // mail bean exist.
        if (sendListener.activity.originalFrom != null && sendListener.activity.mailBean != null) {
            sendListener.activity.mailBean.update(sendListener.activity.originalFrom);
        }
    }
}
