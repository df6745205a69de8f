/*
 * Steps a field on the Customschedule screen forward through frequencyLabels indexes 0 to 4 and
 * wraps from 4 to 0. The TextView's tag holds the index as a decimal string, and the text shows
 * the matching label; each click updates both.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomMinuteUpListener implements android.view.View.OnClickListener
{

    CustomMinuteUpListener(Customschedule customschedule, TextView textview)
    {
        this.customschedule = customschedule;
        textView = textview;
    }

    public final void onClick(View v)
    {
        int index = Integer.parseInt((String)textView.getTag());
        // Example: tag "4" becomes "0"; tag "1" becomes "2" and frequencyLabels[2] is shown.
        if(index == 4)
        {
            textView.setText(customschedule.frequencyLabels[0]);
            textView.setTag((new StringBuilder()).append(0).toString());
        } else
        {
            textView.setText(customschedule.frequencyLabels[++index]);
            textView.setTag((new StringBuilder()).append(index).toString());
        }
    }

    final Customschedule customschedule;
    private final TextView textView;
}
