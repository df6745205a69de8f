/*
 * OK handler for the no-recipient warning in SendMailClickListener; it moves input focus to the To
 * field so the user can type an address.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class FocusRecipientListener implements DialogInterface.OnClickListener {
    final SendMailClickListener sendListener;

    FocusRecipientListener(SendMailClickListener onClickListener) {
        sendListener = onClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        sendListener.activity.toField.requestFocus();
    }
}
