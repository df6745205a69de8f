/*
 * OK listener for a single-choice flag dialog that writes the chosen flag state onto the mail item
 * it was built with. The checked position is read from the dialog's list view at click time, so
 * the listener keeps no selection of its own.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.sync.MailItem;

final class ListSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    ListSelectListener(EmailExpList emailexplist, MailItem mailitem)
    {
        expList = emailexplist;
        item = mailitem;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Checked row maps inversely to the flag state: row 0 gives 2, row 1 gives 1, row 2 gives 0. No
        // checked row (-1) changes nothing.
        switch(((AlertDialog)dialoginterface).getListView().getCheckedItemPosition())
        {
        default:
            return;

        case 0: // '\0'
            item.setFlagState(2);
            return;

        case 1: // '\001'
            item.setFlagState(1);
            return;

        case 2: // '\002'
            item.setFlagState(0);
            break;
        }
    }

    final EmailExpList expList;
    private final MailItem item;
}
