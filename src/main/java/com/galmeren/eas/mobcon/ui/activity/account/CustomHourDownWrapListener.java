/*
 * Steps an hour field on the Customschedule screen back by one and wraps from 0 to 23. The
 * TextView's tag holds the index as a decimal string, and the text shows hourLabels at that index;
 * each click updates both.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomHourDownWrapListener implements android.view.View.OnClickListener
{

    CustomHourDownWrapListener(Customschedule customschedule, TextView textview)
    {
        this.customschedule = customschedule;
        textView = textview;
    }

    public final void onClick(View v)
    {
        int index = Integer.parseInt((String)textView.getTag());
        // Example: tag "0" becomes "23"; tag "5" becomes "4" and hourLabels[4] is shown.
        if(index == 0)
        {
            textView.setText(customschedule.hourLabels[23]);
            textView.setTag((new StringBuilder()).append(23).toString());
        } else
        {
            textView.setText(customschedule.hourLabels[--index]);
            textView.setTag((new StringBuilder()).append(index).toString());
        }
    }

    final Customschedule customschedule;
    private final TextView textView;
}
