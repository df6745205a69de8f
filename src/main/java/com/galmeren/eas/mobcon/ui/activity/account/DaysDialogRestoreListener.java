/*
 * Dialog button handler that resets the direct-push day state from the saved directPushDayLabel.
 * It sets the mode and, for the two fixed choices, the day count, then shows the label on the
 * dpsyncdaysbutton.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

final class DaysDialogRestoreListener implements android.content.DialogInterface.OnClickListener
{

    DaysDialogRestoreListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        String punchPeriod = "";
        Button periodicDay = (Button)customschedule.findViewById(R.id.dpsyncdaysbutton);
        // directPushDayLabel must not be null, or equals() is called on null and throws.
        if(customschedule.directPushDayLabel.equals("Every Day"))
        {
            punchPeriod = "Every Day";
            // Example: "Every Day" sets count 127 and mode 0; "Week Days" sets count 62 and mode
            // 1.
            customschedule.directPushDayCount = 127;
            customschedule.directPushDayMode = 0;
        } else
        if(customschedule.directPushDayLabel.equals("Week Days"))
        {
            punchPeriod = "Week Days";
            customschedule.directPushDayCount = 62;
            customschedule.directPushDayMode = 1;
        } else
        if(customschedule.directPushDayLabel.equals("Custom"))
        {
            // "Custom" keeps the existing day count and only sets the mode. A label matching none
            // of the three changes no fields and sets the button text to an empty string.
            punchPeriod = "Custom";
            customschedule.directPushDayMode = 2;
        }
        periodicDay.setText(punchPeriod);
    }

    final Customschedule customschedule;
}
