package com.galmeren.eas.mobcon.ui.activity.email;

import com.galmeren.eas.mobcon.service.PingService;

final class ServerFolderPingThread extends Thread {
     final ServerFolder folder;

     ServerFolderPingThread(ServerFolder f) {
          super();
          this.folder = f;
     }

     /**
      * Takes the inbox mails cached by the ping service as the mail list, then reports 0 on success
      * or 1 on failure.
      */
     @Override
     public final void run() {
          try {
               ServerFolder.cachedMails = PingService.inboxMails;
               this.folder.mailList = ServerFolder.cachedMails;
               this.folder.syncHandler.sendEmptyMessage(0);
          } catch (Exception e) {
               this.folder.syncHandler.sendEmptyMessage(1);
          }

     }
}
