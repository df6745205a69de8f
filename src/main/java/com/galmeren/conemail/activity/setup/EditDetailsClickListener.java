/*
 * Handles the edit details button of the setup failed dialog by closing the dialog and resuming
 * setup on the activity held by the runnable that built it.
 */
package com.galmeren.conemail.activity.setup;

import android.content.DialogInterface;

final class EditDetailsClickListener implements DialogInterface.OnClickListener {
    final ShowSetupFailedDialogRunnable parent;

    EditDetailsClickListener(final ShowSetupFailedDialogRunnable parent2) {
        parent = parent2;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        AccountSetupBasics.continueSetup(parent.activity);
    }
}
