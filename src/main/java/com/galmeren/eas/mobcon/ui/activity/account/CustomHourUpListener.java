/*
 * Steps an hour field on the Customschedule screen forward by one and wraps from 23 to 0. The
 * TextView's tag holds the index as a decimal string, and the text shows hourLabels at that index;
 * each click updates both.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomHourUpListener implements android.view.View.OnClickListener
{

    CustomHourUpListener(Customschedule customschedule, TextView textview)
    {
        this.customschedule = customschedule;
        textView = textview;
    }

    public final void onClick(View v)
    {
        int index = Integer.parseInt((String)textView.getTag());
        // Example: tag "23" becomes "0"; tag "7" becomes "8" and hourLabels[8] is shown.
        if(index == 23)
        {
            textView.setText(customschedule.hourLabels[0]);
            textView.setTag((new StringBuilder()).append(0).toString());
        } else
        {
            textView.setText(customschedule.hourLabels[++index]);
            textView.setTag((new StringBuilder()).append(index).toString());
        }
    }

    final Customschedule customschedule;
    private final TextView textView;
}
