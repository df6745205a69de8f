/*
 * Dialog item handler that reads the dialog list's checked positions and stores the first checked
 * one of positions 0, 1 and 2 as Customschedule.periodicDayMode. PeriodDaysDialogConfirmListener
 * reads that mode later.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class PeriodChoiceListener implements android.content.DialogInterface.OnClickListener
{

    PeriodChoiceListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        ListView view = ((AlertDialog)dialog).getListView();
        view.getCheckedItemPositions();
        // Positions are tested in order, so the lowest checked one wins. If none of 0 to 2 is
        // checked, the mode keeps its earlier value.
        if(view.getCheckedItemPositions().get(0))
            customschedule.periodicDayMode = 0;
        else
        if(view.getCheckedItemPositions().get(1))
            customschedule.periodicDayMode = 1;
        else
        if(view.getCheckedItemPositions().get(2))
            customschedule.periodicDayMode = 2;
        (new StringBuilder("iSelected...........")).append(customschedule.periodicDayMode).toString();
    }

    final Customschedule customschedule;
}
