/*
 * Calls loadFolderMails on the EmailExpList given at construction, on this new thread once start
 * is called.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

final class ExpListGroupLoadThread extends Thread
{

    ExpListGroupLoadThread(EmailExpList emailexplist)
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
