/*
 * Dialog button listener whose only action is dismissing the clicked dialog, whatever button index
 * arrives.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ExpListDismissListener implements android.content.DialogInterface.OnClickListener
{

    ExpListDismissListener(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    final EmailExpList expList;
}
