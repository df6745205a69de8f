/*
 * Handles the outcome of a send on the UI thread by switching on the message code. Codes 0 and 2
 * report an error, 1 reports success and 4 reports an autosave. Results go to
 * ComposeEmail.activeContext through setResult. Errors are shown through showErrorDialog, using
 * the errMsg string from the message data.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

final class SendResultHandler extends Handler {
    final ComposeEmail activity;

    SendResultHandler(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = new Intent();
        ComposeEmail composeEmail = activity;
        String msg2 = " msg " + msg.what;
        ComposeEmail.noOp();
        ComposeEmail composeEmail2 = activity;
        String msg3 = " msg " + msg.getData();
        ComposeEmail.noOp();
        switch (msg.what) {
            // errMsg must be present in the data for this case, because it is compared without a
            // null check.
            case 0:
                intent.putExtra("MAIL_SEND_ACTION", 1);
                // Provisioning and disabled-sync errors close the screen at once without setting a
                // result. A provisioning error also clears the account's policy key.
                // accountSyncPending is set unless the device was wiped.
                if (msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
                    if (!PolicyManager.deviceWiped) {
                        activity.accountSyncPending = true;
                    }
                    if (msg.getData().getString("errMsg").equals("Device Provisioning required")) {
                        activity.account.setPolicyKey("");
                    }
                    ComposeEmail.finishCompose(activity);
                    return;
                }
                ((Activity) ComposeEmail.activeContext).setResult(0, intent);
                String errMsg = "";
                // out of memory: the mail is not moved to the outbox
                boolean reset = false;
                // An "Unexpected error" on a pending mail that already has a message id shows the
                // not-sent-deleted warning; any other error text is shown as received.
                if (ComposeEmail.pendingMail.getMessageId() == null || ComposeEmail.pendingMail.getMessageId().length() <= 0 || !msg.getData().getString("errMsg").equals("Unexpected error")) {
                    if (msg.getData().getString("errMsg").equals("Device is running Out of Memory, remove some of the attachments and try again")) {
                        errMsg = "Device is running Out of Memory, remove some of the attachments and try again";
                        reset = true;
                    } else {
                        errMsg = msg.getData().getString("errMsg");
                    }
                } else {
                    errMsg = activity.getString(R.string.warning_mail_not_send_deleted);
                }
                // The pending mail is written to the outbox folder unless composeType is 5 or
                // memory ran out; a failure while writing is only logged.
                if (!(activity.composeType == 5 || reset)) {
                    try {
                        MailOps.updateLocalEmailFolder(ComposeEmail.activeContext, ComposeEmail.pendingMail, "tab_personal_outbox", activity.mailAction, HashUtil.defaultKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                activity.showErrorDialog(errMsg);
                return;
            case 1:
                // MAIL_SEND_ACTION is 2 for composeType 5 and 1 otherwise. The active screen gets
                // RESULT_OK and is finished before the long success toast is shown.
                if (activity.composeType == 5) {
                    intent.putExtra("MAIL_SEND_ACTION", 2);
                } else {
                    intent.putExtra("MAIL_SEND_ACTION", 1);
                }
                ((Activity) ComposeEmail.activeContext).setResult(-1, intent);
                ((Activity) ComposeEmail.activeContext).finish();
                Toast.makeText(activity.getBaseContext(), R.string.mail_sent_successfully, 1).show();
                return;
            case 2:
                // Dialog 19 may never have been shown, so the exception from dismissDialog is
                // ignored.
                try {
                    activity.dismissDialog(19);
                } catch (Exception e2) {
                }
                activity.showErrorDialog(msg.getData().getString("errMsg"));
                return;
            case 4:
                // A short autosave toast is shown, then the compose activity itself finishes
                // without setting a result.
                Toast.makeText(activity.getApplication(), activity.getString(R.string.auto_save_toast), 0).show();
                activity.finish();
                return;
            // Code 3 and any other value are ignored.
            default:
                return;
        }
    }
}
