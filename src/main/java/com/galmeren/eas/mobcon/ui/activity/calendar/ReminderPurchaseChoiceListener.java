/*
 * Button handler of a list dialog that picks a billing item type and product id from the checked
 * position. It asks billingService to launch that purchase and shows dialog 4 when launchPurchase
 * returns false.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class ReminderPurchaseChoiceListener implements android.content.DialogInterface.OnClickListener
{

    ReminderPurchaseChoiceListener(CalendarReminderView calendarremindersview)
    {
        owner = calendarremindersview;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        String s = "inapp";
        String s1 = "con_2012";
        // The dialog must be an AlertDialog with a list view; otherwise the cast throws.
        SparseBooleanArray sparsebooleanarray = ((AlertDialog)dialoginterface).getListView().getCheckedItemPositions();
        // Positions are tested in the order 0, 1, 2 and the first checked one wins. With none
        // checked, the defaults "inapp" and "con_2012" stay, the same values as position 2.
        if(sparsebooleanarray.get(0))
        {
            CalendarReminderView reminderView = owner;
            CalendarReminderView.noOp();
            s = "subs";
            s1 = "hotph_m_2012";
        } else
        if(sparsebooleanarray.get(1))
        {
            CalendarReminderView reminderView = owner;
            CalendarReminderView.noOp();
            s = "subs";
            s1 = "a_hotph_2012";
        } else
        if(sparsebooleanarray.get(2))
        {
            CalendarReminderView reminderView = owner;
            CalendarReminderView.noOp();
            s = "inapp";
            s1 = "con_2012";
        }
        if(!owner.billingService.launchPurchase(s1, s))
        {
            owner.showDialog(4);
        }
        // The dialog is dismissed whether or not the launch succeeded.
        dialoginterface.dismiss();
    }

    final CalendarReminderView owner;
}
