/*
 * Background thread that syncs one folder of ServerFolder. It first sets the account's entry in
 * PingManager.accountPingEnabled to false, then runs syncFolder with the index given at
 * construction.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.storage.PingManager;

final class ServerFolderLoadThread extends Thread {
   final ServerFolder folder;
   private final int folderIndex;

   ServerFolderLoadThread(ServerFolder f, int index) {
      super();
      this.folder = f;
      this.folderIndex = index;
   }

   @Override
   public final void run() {
      // Ping is set off for this account before the sync starts.
      PingManager.accountPingEnabled.put(ServerFolder.account.getAccountId(), Boolean.valueOf(false));
      boolean accountSetupNeeded = EASSync.accountSetupNeeded;
      this.folder.syncFolder(this.folderIndex);
   }
}
