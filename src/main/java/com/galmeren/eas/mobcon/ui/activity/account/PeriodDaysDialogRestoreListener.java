/*
 * Dialog button handler that resets the periodic-sync day state from the saved periodicDayLabel.
 * It sets the mode and, for the two fixed choices, the day count, then shows the label on the
 * periodicsyncdays button.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PeriodDaysDialogRestoreListener implements android.content.DialogInterface.OnClickListener
{

    PeriodDaysDialogRestoreListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        String punchPeriod = "";
        Button periodicDay = (Button)customschedule.findViewById(R.id.periodicsyncdays);
        // periodicDayLabel must not be null, or equals() is called on null and throws.
        if(customschedule.periodicDayLabel.equals("Every Day"))
        {
            punchPeriod = "Every Day";
            // Example: "Every Day" sets count 127 and mode 0; "Week Days" sets count 62 and mode
            // 1.
            customschedule.periodicDayCount = 127;
            customschedule.periodicDayMode = 0;
        } else
        if(customschedule.periodicDayLabel.equals("Week Days"))
        {
            punchPeriod = "Week Days";
            customschedule.periodicDayCount = 62;
            customschedule.periodicDayMode = 1;
        } else
        if(customschedule.periodicDayLabel.equals("Custom"))
        {
            // "Custom" keeps the existing day count and only sets the mode. A label matching none
            // of the three changes no fields and sets the button text to an empty string.
            punchPeriod = "Custom";
            customschedule.periodicDayMode = 2;
        }
        periodicDay.setText(punchPeriod);
    }

    final Customschedule customschedule;
}
