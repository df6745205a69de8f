package com.galmeren.eas.mobcon.ui.activity.email;

import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncHelper;

final class InboxLoadThread extends Thread
{

    InboxLoadThread(EmailExpList emailexplist, String s)
    {
        super();
        expList = emailexplist;
        sid = s;
    }

    public final void run()
    {
        try
        {
            // Pinging is switched off for this account before the inbox load.
            PingManager.accountPingEnabled.put(EmailExpList.account.getId(), Boolean.FALSE);
            boolean flag = EASSync.accountSetupNeeded;
            SyncKeyDao synckeydao = new SyncKeyDao(expList.context);
            synckeydao.loadCollectionState("Inbox", EmailExpList.account.getId());
            String s = (new StringBuilder(String.valueOf(EmailExpList.movedSubjects))).append("---------------->source SID--->").append(AccountManager.getInstance().getCollectionId()).toString();
            // markBusy is paired with markIdle in finally, so the idle state returns even on
            // failure.
            EmailExpList.markBusy();
            synckeydao.close();
            SyncHelper.initialize(expList.getApplication(), EmailExpList.account.getId());
            SyncManager.moveItems(expList.context, EmailExpList.account, AccountManager.getInstance().getCollectionId(), EmailExpList.movedSubjects, sid);
            // Reached only if moveItems returns normally. Exceptions are printed and swallowed.
            expList.onInboxLoaded();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        finally
        {
            EmailExpList.markIdle();
        }
    }

    final EmailExpList expList;
    private final String sid;
}
