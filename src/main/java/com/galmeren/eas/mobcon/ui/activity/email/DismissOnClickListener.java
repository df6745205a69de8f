/*
 * Dialog button handler that just closes its dialog, whichever button was pressed; the activity
 * reference is kept but never read.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    DismissOnClickListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
