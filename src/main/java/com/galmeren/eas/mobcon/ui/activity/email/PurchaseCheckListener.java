/*
 * Dialog listener that shows dialog 4 when billingService does not report the fixed in-app product
 * as purchased, then dismisses the clicked dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class PurchaseCheckListener implements android.content.DialogInterface.OnClickListener
{

    PurchaseCheckListener(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(!expList.billingService.isPurchased("con_2012", "inapp"))
            expList.showDialog(4);
        dialoginterface.dismiss();
    }

    final EmailExpList expList;
}
