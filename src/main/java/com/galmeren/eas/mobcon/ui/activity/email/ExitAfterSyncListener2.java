/*
 * Button listener that closes the dialog, clears the reminder flag, resets the shared menu counter
 * to 1 and finishes the list activity.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ExitAfterSyncListener2 implements android.content.DialogInterface.OnClickListener
{

    ExitAfterSyncListener2(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        AppState.reminderActive = false;
        EASSync.menuCounter = 1;
        expList.finish();
        AppState.reminderActive = false;
        // Because the counter is static, a value of 3 seen after finish is reset to 1 again.
        if(EASSync.menuCounter == 3)
            EASSync.menuCounter = 1;
    }

    final EmailExpList expList;
}
