/*
 * Dialog listener for a multi-choice purchase list. It maps the first checked row to a product id
 * and type, asks billingService whether that product is purchased, shows dialog 4 if not, then
 * dismisses.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class PurchaseChoiceListener implements android.content.DialogInterface.OnClickListener
{

    PurchaseChoiceListener(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SparseBooleanArray sparsebooleanarray = ((AlertDialog)dialoginterface).getListView().getCheckedItemPositions();
        // product type and product id of the checked option
        String s = "inapp";
        String s1 = "con_2012";
        // Rows are tested in order 0, 1, 2 and the first checked one wins; with rows 1 and 2 both
        // checked, row 1's subscription is used. onListUpdated runs only when some row is checked,
        // and with none checked the in-app default is used.
        if(sparsebooleanarray.get(0))
        {
            EmailExpList.onListUpdated();
            s = "subs";
            s1 = "hotph_m_2012";
        } else
        if(sparsebooleanarray.get(1))
        {
            EmailExpList.onListUpdated();
            s = "subs";
            s1 = "a_hotph_2012";
        } else
        if(sparsebooleanarray.get(2))
        {
            EmailExpList.onListUpdated();
            s = "inapp";
            s1 = "con_2012";
        }
        if(!expList.billingService.isPurchased(s1, s))
            expList.showDialog(4);
        dialoginterface.dismiss();
    }

    final EmailExpList expList;
}
