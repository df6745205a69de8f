/*
 * Runnable that reloads the list group through reloadGroup, ignoring a NullPointerException; any
 * other exception still propagates.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

final class RefreshRunnable
    implements Runnable
{

    RefreshRunnable(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void run()
    {
        try
        {
            expList.reloadGroup();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    final EmailExpList expList;
}
