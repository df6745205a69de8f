package com.galmeren.eas.mobcon.ui.activity.email;

final class ExpListLoadThread2 extends Thread
{

    ExpListLoadThread2(EmailExpList emailexplist)
    {
        super();
        expList = emailexplist;
    }

    public final void run()
    {
        // Runs loadMails off the UI thread.
        expList.loadFolderMails();
    }

    final EmailExpList expList;
}
