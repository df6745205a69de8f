/*
 * Closes a dialog when the back key is pressed and leaves every other key to the dialog's default
 * handling.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    final ComposeEmail activity;

    BackKeyDismissListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        switch (i) {
            // Key code 4 is KeyEvent.KEYCODE_BACK; returning true marks the event as consumed, so
            // the dialog does not handle it again.
            case 4:
                dialogInterface.dismiss();
                return true;
            default:
                return false;
        }
    }
}
