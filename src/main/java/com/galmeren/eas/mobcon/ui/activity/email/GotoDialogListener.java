/*
 * Positive button of the goto alert that EmailExpHandler builds; a click routes back to that
 * handler, which then opens the goto page dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class GotoDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    GotoDialogListener(EmailExpHandler emailexphandler)
    {
        handler = emailexphandler;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Posts message 2 to the handler, then closes this dialog.
        handler.sendEmptyMessage(2);
        dialoginterface.dismiss();
    }

    final EmailExpHandler handler;
}
