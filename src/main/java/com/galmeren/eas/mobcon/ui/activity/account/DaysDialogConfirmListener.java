/*
 * Dialog button handler for the direct-push days choice. It turns directPushDayMode into a label
 * and shows that label on the dpsyncdaysbutton. Mode 2 is the exception: it opens dialog 3
 * instead.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

final class DaysDialogConfirmListener implements android.content.DialogInterface.OnClickListener
{

    DaysDialogConfirmListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        String punchPeriod = "";
        Button periodicDay = (Button)customschedule.findViewById(R.id.dpsyncdaysbutton);
        // Example: mode 1 sets the button text to "Week Days". A mode outside 0 to 2 sets the text
        // to an empty string.
        if(customschedule.directPushDayMode == 0)
            punchPeriod = "Every Day";
        else
        if(customschedule.directPushDayMode == 1)
            punchPeriod = "Week Days";
        else
        if(customschedule.directPushDayMode == 2)
            punchPeriod = "Custom";
        // In mode 2 the button text stays as it was while dialog 3 is shown.
        if(customschedule.directPushDayMode == 2)
            customschedule.showDialog(3);
        else
            periodicDay.setText(punchPeriod);
    }

    final Customschedule customschedule;
}
