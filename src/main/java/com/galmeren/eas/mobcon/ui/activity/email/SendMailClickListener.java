/*
 * Send button handler that checks the recipients and then hands the mail to
 * ComposeEmail.finishCompose. The To, Cc and Bcc fields are each split on commas and semicolons.
 * Every part must pass ComposeEmail.isValidEmail, or dialog 2 is shown and nothing is sent. With
 * no recipient at all, a warning appears and FocusRecipientListener moves focus back to To. With
 * an empty subject and body, ConfirmSendListener or CancelSendListener decides what happens.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SendMailClickListener implements View.OnClickListener {
    final ComposeEmail activity;

    SendMailClickListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        boolean hasRecipient = false;
        String trim = activity.toField.getText().toString().trim();
        String[] split = trim.split("[,;]");
        // A blank field is skipped rather than validated, since splitting an empty string still
        // yields one empty part.
        if (trim.length() > 0) {
            for (String address : split) {
                if (!ComposeEmail.isValidEmail(address)) {
                    activity.showDialog(2);
                    return;
                }
                hasRecipient = true;
            }
        }
        String trim2 = activity.ccField.getText().toString().trim();
        String[] split2 = trim2.split("[,;]");
        if (trim2.length() > 0) {
            for (String address : split2) {
                if (!ComposeEmail.isValidEmail(address)) {
                    activity.showDialog(2);
                    return;
                }
                hasRecipient = true;
            }
        }
        String trim3 = activity.bccField.getText().toString().trim();
        String[] split3 = trim3.split("[,;]");
        if (trim3.length() > 0) {
            for (String address : split3) {
                if (!ComposeEmail.isValidEmail(address)) {
                    activity.showDialog(2);
                    return;
                }
                hasRecipient = true;
            }
        }
        if (!hasRecipient) {
            new AlertDialog.Builder(activity).setTitle(R.string.comp_mail).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.address_warning).setPositiveButton(android.R.string.ok, new FocusRecipientListener(this)).create().show();
            return;
        }
        String body = ((EditText) activity.findViewById(R.id.txtComposeMail)).getText().toString();
        // The empty-mail warning appears only when body and subject are both blank; text in either
        // one is enough to send.
        if (body.trim().length() == 0 && ((EditText) activity.findViewById(R.id.txtComposeSubject)).getText().toString().trim().length() == 0) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.comp_mail).setMessage(R.string.email_body_warning).setPositiveButton("Yes", new ConfirmSendListener(this)).setNegativeButton("No", new CancelSendListener(this)).create().show();
            return;
        }
        // unregisterReceiver throws when the receiver is not registered; the exception is
        // swallowed so sending goes on.
        try {
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception e) {
        }
        ComposeEmail.finishCompose(activity);
        if (!(activity.originalFrom == null || activity.mailBean == null)) {
            activity.mailBean.update(activity.originalFrom);
        }
    }
}
