/*
 * Dialog key listener whose onKey returns true for every key, so the dialog treats each key press,
 * back included, as already handled.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BlockKeyListener implements android.content.DialogInterface.OnKeyListener
{

    BlockKeyListener(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        return true;
    }

    final EmailExpList expList;
}
