/*
 * Dialog button handler that only closes the dialog it belongs to; the button index and the held
 * activity are not used.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    CancelDismissListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
