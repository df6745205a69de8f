/*
 * Background thread that marks the list's account as syncing in three shared maps and then runs
 * ContactList.performSync. It disables ping, sets the account's HashUtil.cache flag and clears its
 * SyncScheduler flag.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

final class SyncThread extends Thread {
    @Override
    public final void run() {
    // list.account must already be loaded; a null account throws NullPointerException here before
    // any flag is set.
    PingManager.accountPingEnabled.put(list.account.getId(), Boolean.valueOf(false));
    HashUtil.cache.put(list.account.getId(), Boolean.valueOf(true));
    SyncScheduler.syncFlags.put(list.account.getId(), Boolean.valueOf(false));
      
      list.performSync();
    }
    
   SyncThread(ContactList paramContactList)
     {
    	  super();
         list = paramContactList;
       }
    final ContactList list;
}
