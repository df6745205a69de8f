/*
 * Builds and shows the alert dialog for a failed account setup as a Runnable. Its message is the
 * string resource messageResId formatted with messageArgs, and its only button hands control to
 * EditDetailsClickListener.
 */
package com.galmeren.conemail.activity.setup;

import android.app.AlertDialog;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ShowSetupFailedDialogRunnable implements Runnable {
    private final int messageResId;
    final AccountSetupBasics activity;
    private final Object[] messageArgs;

    ShowSetupFailedDialogRunnable(final AccountSetupBasics activity2, final int resId,
            final Object[] args) {
        activity = activity2;
        messageResId = resId;
        messageArgs = args;
    }

    @Override
    public final void run() {
        // Nothing is shown while the activity is paused, and the dialog is not queued to appear
        // later.
        if (!activity.paused) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.account_setup_failed_dlg_title))
                .setMessage(activity.getString(messageResId, messageArgs))
                .setCancelable(true).setPositiveButton(
                        activity.getString(R.string.account_setup_failed_dlg_edit_details_action),
                        new EditDetailsClickListener(this)).show();
        }
    }
}
