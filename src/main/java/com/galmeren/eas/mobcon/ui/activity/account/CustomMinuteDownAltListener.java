/*
 * Steps a field on the Customschedule screen back through frequencyLabels indexes 0 to 4 and wraps
 * from 0 to 4. The TextView's tag holds the index as a decimal string, and the text shows the
 * matching label; each click updates both.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomMinuteDownAltListener implements android.view.View.OnClickListener
{

    CustomMinuteDownAltListener(Customschedule customschedule, TextView textview)
    {
        this.customschedule = customschedule;
        textView = textview;
    }

    public final void onClick(View v)
    {
        int index = Integer.parseInt((String)textView.getTag());
        // Example: tag "0" becomes "4"; tag "3" becomes "2" and frequencyLabels[2] is shown.
        if(index == 0)
        {
            textView.setText(customschedule.frequencyLabels[4]);
            textView.setTag((new StringBuilder()).append(4).toString());
        } else
        {
            textView.setText(customschedule.frequencyLabels[--index]);
            textView.setTag((new StringBuilder()).append(index).toString());
        }
    }

    final Customschedule customschedule;
    private final TextView textView;
}
