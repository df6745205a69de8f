/*
 * Multi-choice dialog handler whose click only fetches the dialog's list view, so checking an item
 * changes no Customschedule state.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class MultiChoiceNoOpListener implements android.content.DialogInterface.OnMultiChoiceClickListener
{

    MultiChoiceNoOpListener(Customschedule customschedule)
    {
        this.customschedule = customschedule;
    }

    /**
     * The dialog must be an AlertDialog, or the cast throws.
     */
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        ((AlertDialog)dialog).getListView();
    }

    final Customschedule customschedule;
}
