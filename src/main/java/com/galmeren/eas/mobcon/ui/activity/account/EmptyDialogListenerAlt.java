/*
 * Dialog button handler whose click does nothing; it holds the AutosyncTimeSettings screen it was
 * created for.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class EmptyDialogListenerAlt implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;

    EmptyDialogListenerAlt(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    /**
     * An AlertDialog button still dismisses the dialog after this returns.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
