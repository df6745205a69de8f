/*
 * Background thread that moves the selected mails to the folder with server id sid and then starts
 * an email sync. Before the move it turns off ping for the account in the shared PingManager map
 * and loads the Inbox collection state through a SyncKeyDao, which it closes before SyncHelper is
 * initialised. The list update callback runs before the move and once more in finally.
 */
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
            // Ping is set to FALSE for this account, keyed by account id, before any other work.
            PingManager.accountPingEnabled.put(EmailExpList.account.getId(), Boolean.FALSE);
            boolean flag = EASSync.accountSetupNeeded;
            SyncKeyDao synckeydao = new SyncKeyDao(expList.context);
            synckeydao.loadCollectionState("Inbox", EmailExpList.account.getId());
            String s = (new StringBuilder(String.valueOf(EmailExpList.selectedServerIds))).append("---------------->source SID--->").append(AccountManager.getInstance().getCollectionId()).toString();
            // onListUpdated runs here and again in finally, even on
            // failure.
            EmailExpList.onListUpdated();
            synckeydao.close();
            SyncHelper.initialize(expList.getApplication(), EmailExpList.account.getId());
            // Source is AccountManager's current collection id, the items are selectedServerIds
            // and the target is sid.
            SyncManager.moveItems(expList.context, EmailExpList.account, AccountManager.getInstance().getCollectionId(), EmailExpList.selectedServerIds, sid);
            // Reached only if moveItems returns normally. Exceptions are printed and swallowed.
            expList.startEmailSync();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        finally
        {
            EmailExpList.onListUpdated();
        }
    }

    final EmailExpList expList;
    private final String sid;
}
