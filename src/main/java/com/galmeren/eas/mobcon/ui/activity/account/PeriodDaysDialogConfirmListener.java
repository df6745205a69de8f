/*
 * Dialog button handler for the periodic-sync days choice. It turns periodicDayMode into a label
 * and shows that label on the periodicsyncdays button. Mode 2 is the exception: it opens dialog 4
 * instead.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PeriodDaysDialogConfirmListener implements android.content.DialogInterface.OnClickListener
{

    PeriodDaysDialogConfirmListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        String punchPeriod = "";
        Button periodicDay = (Button)customschedule.findViewById(R.id.periodicsyncdays);
        // Example: mode 0 sets the button text to "Every Day". A mode outside 0 to 2 sets the text
        // to an empty string.
        if(customschedule.periodicDayMode == 0)
            punchPeriod = "Every Day";
        else
        if(customschedule.periodicDayMode == 1)
            punchPeriod = "Week Days";
        else
        if(customschedule.periodicDayMode == 2)
            punchPeriod = "Custom";
        // In mode 2 the button text stays as it was while dialog 4 is shown.
        if(customschedule.periodicDayMode == 2)
            customschedule.showDialog(4);
        else
            periodicDay.setText(punchPeriod);
    }

    final Customschedule customschedule;
}
