/*
 * Dialog click listener with an empty onClick, so a button press only closes the dialog through
 * the platform's default handling.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener
{

    NoOpClickListener(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final EmailExpList expList;
}
