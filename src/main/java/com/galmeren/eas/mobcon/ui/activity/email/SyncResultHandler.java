/*
 * Main-thread handler for the outcome of a mail send or sync, keyed by message what, with the
 * error text under errMsg. Code 1 reloads the list and shows a success toast; 2 shows the error
 * text. Codes 0 and 3 treat two texts, provisioning required and sync not enabled, as account
 * problems, and any other text as a failed send of the mail at selectedIndex. For an account
 * problem, 0 triggers refreshMail while 3 provisions again on the spot.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.SyncHelper;

final class SyncResultHandler extends Handler
{

    SyncResultHandler(EmailExpList emailexplist)
    {
        super();
        expList = emailexplist;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            return;

        case 1: // '\001'
            expList.reloadGroup();
            // Toast duration 1 is LENGTH_LONG.
            Toast.makeText(expList.getBaseContext(), R.string.mail_sent_successfully, 1).show();
            return;

        case 0: // '\0'
            // errMsg is read without a null check, so any sender of codes 0 and 3 must put errMsg
            // in the data.
            if(!message.getData().getString("errMsg").equals("Device Provisioning required") && !message.getData().getString("errMsg").equals("Synchronization not enabled"))
            {
                // selectedIndex is cast to int to index the shared mailItems array, so it must
                // still point at the mail that was sent.
                MailItem mailitem1 = EmailExpList.mailItems[(int)expList.selectedIndex];
                // A mail not shown from the outbox is moved to the outbox folder locally; a
                // failure there is only printed and the warning is still shown.
                if(!EmailExpList.currentFolder.equalsIgnoreCase("tab_personal_outbox"))
                    try
                    {
                        MailOps.updateLocalEmailFolder(expList.context, mailitem1, "tab_personal_outbox", "", EmailExpList.account.getId());
                    }
                    catch(Exception exception1)
                    {
                        exception1.printStackTrace();
                    }
                String s;
                // A mail with a server id that failed with "Unexpected error" gets the deleted
                // warning. Every other case sets reloadRequested.
                if(mailitem1.getServerId() != null && mailitem1.getServerId().length() > 0 && message.getData().getString("errMsg").equals("Unexpected error"))
                    s = expList.getString(R.string.warning_mail_not_send_deleted);
                else
                {
                    s = expList.getString(R.string.warning_mail_not_send);
                    expList.reloadRequested = true;
                }
                expList.showError(R.string.title_send_mail, s);
                return;
            }
            // For the two known errors, reload is flagged unless the device was wiped. A
            // provisioning error also clears the provisioning id before refreshMail.
            if(!PolicyManager.deviceWiped)
                expList.needsSetup = true;
            if(message.getData().getString("errMsg").equals("Device Provisioning required"))
                EmailExpList.account.setPolicy("");
            expList.refreshMail();
            return;

        case 2: // '\002'
            expList.showError(R.string.error_label, message.getData().getString("errMsg"));
            return;

        case 3: // '\003'
            // For the two account errors, a provisioning error first clears the policy, then
            // SyncHelper is rebound and provisioning reports through progressForwardHandler.
            if(message.getData().getString("errMsg").equals("Device Provisioning required") || message.getData().getString("errMsg").equals("Synchronization not enabled"))
                try
                {
                    if(message.getData().getString("errMsg").equals("Device Provisioning required"))
                        EmailExpList.account.setPolicy("");
                    SyncHelper.initialize(expList.getApplication(), EmailExpList.account.getId());
                    SyncHelper.provision(EmailExpList.account, expList.progressForwardHandler);
                    // After provisioning, the wipe flag picks the message: the wipe text, or the
                    // normal not-sent warning.
                    if(PolicyManager.deviceWiped)
                    {
                        expList.showError(R.string.error_label, "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                        return;
                    } else
                    {
                        expList.showError(R.string.title_send_mail, expList.getString(R.string.warning_mail_not_send));
                        return;
                    }
                }
                catch(SyncException syncexception)
                {
                    // A SyncException from initialize or provision shows its own message instead.
                    expList.showError(R.string.error_label, syncexception.getMessage());
                }
            else
            {
                // Other texts follow the same choice as code 0 but without moving the mail to the
                // outbox.
                MailItem mailitem = EmailExpList.mailItems[(int)expList.selectedIndex];
                String s1;
                if(mailitem.getServerId() != null && mailitem.getServerId().length() > 0 && message.getData().getString("errMsg").equals("Unexpected error"))
                    s1 = expList.getString(R.string.warning_mail_not_send_deleted);
                else
                {
                    s1 = expList.getString(R.string.warning_mail_not_send);
                    expList.reloadRequested = true;
                }
                expList.showError(R.string.title_send_mail, s1);
                return;
            }
            return;
        }
    }

    final EmailExpList expList;
}
