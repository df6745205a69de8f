/*
 * Dialog click listener that starts an ACTION_VIEW intent for the uri it was built with, letting
 * the system choose which activity opens it.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ViewUriListener
    implements android.content.DialogInterface.OnClickListener
{

    ViewUriListener(EmailExpList emailexplist, Uri uri1)
    {
        expList = emailexplist;
        uri = uri1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        expList.startActivity(intent);
    }

    final EmailExpList expList;
    private final Uri uri;
}
