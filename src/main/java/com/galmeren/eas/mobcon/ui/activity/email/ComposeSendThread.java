/*
 * Background thread that sends the mail composed in ComposeEmail, then sends whatever is waiting
 * in the outbox, and reports the outcome to the activity's uiHandler. The static
 * ComposeEmail.pendingMail is shared state: it holds the new mail first and then each outbox item
 * in turn. A wake lock is taken at the start and released before finishActivity(9) and the result
 * message on each of the three outcomes. The message what is 2 for a device wipe, 1 for success
 * and 0 for any exception, with the text under errMsg.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.SyncHelper;

import java.util.Calendar;

final class ComposeSendThread extends Thread
{

    ComposeSendThread(ComposeEmail composeemail)
    {
        super();
        email = composeemail;
    }

    public final void run()
    {
        Message message = new Message();
        Bundle bundle = new Bundle();
        // Level 1 is the partial wake lock, which keeps the CPU running for the network work even
        // if the screen turns off.
        android.os.PowerManager.WakeLock wakelock = ((PowerManager)email.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
        wakelock.acquire();
        try
        {
            // A pending account sync runs at most once per send: the flag is cleared first, then
            // SyncHelper is bound to this account and provisioning reports through syncHandler.
            if(email.accountSyncPending)
            {
                email.accountSyncPending = false;
                SyncHelper.initialize(email.application, email.account.getId());
                SyncHelper.provision(email.account, email.syncHandler);
            }
            // Checked after any provisioning above; on a wipe nothing is sent and message 2
            // carries the wipe text.
            if(PolicyManager.deviceWiped)
            {
                wakelock.release();
                email.finishActivity(9);
                bundle.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 2;
                email.uiHandler.sendMessage(message);
            } else
            {
                String s = "command" + email.mailAction;
                ComposeEmail.noOp();
                // The bean built from the compose form becomes the shared pendingMail that the
                // rest of run edits and sends.
                ComposeEmail.pendingMail = email.buildMailBean();
                // For replies and forwards the body is rebuilt as header, blank line,
                // quotedHeader, blank line, then text chosen by account type.
                if(email.mailAction.equalsIgnoreCase("SmartForward") || email.mailAction.equalsIgnoreCase("SmartReply"))
                {
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append(ComposeEmail.pendingMail.getHeader());
                    stringbuffer.append("\n\n");
                    stringbuffer.append(email.quotedHeader);
                    stringbuffer.append("\n\n");
                    // Type 14 appends the typed body after the quote. Type 15 appends the calendar
                    // body only when the file name contains .ics past position 0 (invite.ics gives
                    // 6) and the body is just the placeholder. Other types add nothing after the
                    // quote.
                    if(email.account.getAccountType() == 14)
                        stringbuffer.append(ComposeEmail.pendingMail.getBody());
                    else
                    if(email.account.getAccountType() == 15 && ComposeEmail.pendingMail.getFileName().indexOf(".ics") > 0 && ComposeEmail.pendingMail.getBody().trim().equalsIgnoreCase("{no text body}"))
                    {
                        stringbuffer.append(ComposeEmail.pendingMail.getCalendarBody());
                        // The calendar case is sent with the SendMail action instead of the reply
                        // or forward action.
                        email.mailAction = "SendMail";
                    }
                    ComposeEmail.pendingMail.setBody(stringbuffer.toString());
                }
                Calendar calendar = Calendar.getInstance();
                // Current time is passed through ConfigManager.computeTime and
                // MailOps.parseTimestamp; this one value l is also stamped on every outbox mail
                // below.
                long l = MailOps.parseTimestamp(ConfigManager.forContext(email).computeTime(calendar.getTimeInMillis()));
                ComposeEmail.pendingMail.setTimestamp(l);
                // With alerts suppressed the mail is not sent now, but the attachments are still
                // dropped.
                if(!EASSync.suppressAlerts)
                {
                    SyncHelper.initialize(email.application, email.account.getId());
                    SyncHelper.sendMail(email.account, ComposeEmail.pendingMail, email.mailAction, MailOps.getSaveSentMessages(email, HashUtil.defaultKey), email.attachments);
                }
                ComposeEmail.clearAttachments(email);
                // send whatever is still waiting in the outbox
                MailItem amailitem[] = MailOps.loadEmails(email, "DATE", "tab_personal_outbox", HashUtil.defaultKey);
                int i = amailitem.length;
                // Each outbox mail gets status 5 and the shared timestamp. It is sent with its
                // stored command as the action and no attachments.
                if(i > 0)
                {
                    ComposeEmail.setDraftComposeType(email);
                    int j = 0;
                    do
                    {
                        // The do-while with this break walks indices 0 to i-1; with i = 3 it sends
                        // items 0, 1 and 2, and an exception stops it where it is.
                        if(j >= i)
                            break;
                        ComposeEmail.pendingMail = amailitem[j];
                        ComposeEmail.pendingMail.setStatus((short)5);
                        // For any protocol version other than 2.5 the HTML body is also converted
                        // to plain text; a conversion failure is ignored and the send goes on.
                        if(!email.account.getProtocolVersion().equals("2.5"))
                            try
                            {
                                ComposeEmail.pendingMail.setPlainText(Html.fromHtml(ComposeEmail.pendingMail.getBody()).toString());
                            }
                            catch(Exception exception)
                            {
                            }
                        ComposeEmail.pendingMail.setTimestamp(l);
                        SyncHelper.initialize(email.application, email.account.getId());
                        SyncHelper.sendMail(email.account, ComposeEmail.pendingMail, ComposeEmail.pendingMail.getCommand(), MailOps.getSaveSentMessages(email, HashUtil.defaultKey), null);
                        // After each send updateEmailFolder gets the item's key and the outbox
                        // folder name, through the static ComposeEmail.activeContext rather than
                        // this activity.
                        MailOps.updateEmailFolder(ComposeEmail.activeContext, amailitem[j].getKey(), "tab_personal_outbox", HashUtil.defaultKey);
                        j++;
                    } while(true);
                }
                wakelock.release();
                email.finishActivity(9);
                bundle.putString("errMsg", email.getString(R.string.sync_completed_msg));
                message.setData(bundle);
                message.what = 1;
                email.uiHandler.sendMessage(message);
            }
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
            wakelock.release();
            email.finishActivity(9);
            // An exception from either send lands here; String.valueOf turns a null message into
            // the text null, giving null Mail not sent, saved in outbox.
            bundle.putString("errMsg", (new StringBuilder(String.valueOf(exception1.getMessage()))).append(" Mail not sent, saved in outbox.").toString());
            message.setData(bundle);
            message.what = 0;
            email.uiHandler.sendMessage(message);
        }
    }

    final ComposeEmail email;
}
