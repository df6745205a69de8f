package com.galmeren.eas.mobcon.ui.activity.email;

final class ReloadRunnable
    implements Runnable
{

    ReloadRunnable(EmailExpList emailexplist)
    {
        expList = emailexplist;
    }

    public final void run()
    {
        // Any exception from reloadGroup is swallowed, so a failed reload is silent.
        try
        {
            expList.reloadGroup();
        }
        catch(Exception exception) { }
    }

    final EmailExpList expList;
}
