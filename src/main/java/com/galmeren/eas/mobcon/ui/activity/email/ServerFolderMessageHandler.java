/*
 * Reacts on its thread to status codes about loading and syncing mail in ServerFolder. 0 reloads
 * mails and finishes the activity started with request code 8. 1 finishes that activity and shows
 * the mail-load error. 2 either reports a device wipe through the sync dialog or shows a success
 * toast, reloads mails and the folder list, and finishes the activity with request code 9. Other
 * codes do nothing.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.R;

final class ServerFolderMessageHandler extends Handler {
   final ServerFolder folder;

   ServerFolderMessageHandler(ServerFolder f) {
      super();
      this.folder = f;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      switch(message.what) {
      case 0:
         // false and true here are passed to loadMails as given; the success path in case 2 uses
         // true.
         this.folder.loadMails(false);
         this.folder.finishActivity(8);
         break;
      case 1:
         this.folder.finishActivity(8);
         this.folder.showErrorDialog(this.folder.getString(R.string.warning_db_mail_load_failed));
         break;
      case 2:
         if(PolicyManager.deviceWiped) {
            // A wiped device takes this path, so the success toast, reload and finishActivity(9)
            // are skipped.
            this.folder.showSyncDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
         } else {
            Toast toast = Toast.makeText(this.folder.getBaseContext(), "Email Synchronization completed successfully", Toast.LENGTH_LONG);
            // Gravity 1 is Gravity.CENTER_HORIZONTAL with no offset.
            toast.setGravity(1, 0, 0);
            toast.show();
            this.folder.loadMails(true);
            this.folder.buildFolderAdapter();
            this.folder.finishActivity(9);
         }
      }

   }
}
