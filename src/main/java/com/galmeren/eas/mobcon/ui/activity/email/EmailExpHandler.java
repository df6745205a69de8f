/*
 * Main-thread handler for the email list that turns message codes into dialogs. Code 1 builds the
 * goto alert with the page count for totalMails, 2 opens the goto page dialog, 13 and 14 show
 * managed dialogs 5 and 6, and other codes are ignored.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.R;

final class EmailExpHandler extends Handler
{

    EmailExpHandler(EmailExpList emailexplist)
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
            // Goto alert text. Confirming posts message 2 to this handler, which shows the goto dialog again.
            String s = (new StringBuilder(String.valueOf(expList.getString(R.string.goto_string)))).append(EmailExpList.pageCountFor(expList.totalMails)).toString();
            (new android.app.AlertDialog.Builder(expList.context)).setIcon(0x1080027).setTitle(R.string.goto_label).setMessage(s).setPositiveButton(0x104000a, new GotoDialogListener(this)).create().show();
            return;

        case 2: // '\002'
            expList.showGotoPageDialog();
            return;

        case 13: // '\r'
            // The isFinishing check keeps a managed dialog from being shown on an activity that is
            // closing.
            if(!expList.isFinishing())
                expList.showDialog(5);
            return;

        case 14: // '\016'
            if(!expList.isFinishing())
                expList.showDialog(6);
            return;
        }
    }

    final EmailExpList expList;
}
