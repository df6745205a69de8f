/*
 * Dialog click listener that updates the read flag of its mail item for the current account
 * through MailOps, then reloads the list group so the change shows.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.sync.MailItem;

final class SendConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    SendConfirmListener(EmailExpList emailexplist, MailItem mailitem)
    {
        expList = emailexplist;
        item = mailitem;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        MailOps.updateReadFlag(expList.context, item, EmailExpList.account.getId());
        expList.reloadGroup();
    }

    final EmailExpList expList;
    private final MailItem item;
}
