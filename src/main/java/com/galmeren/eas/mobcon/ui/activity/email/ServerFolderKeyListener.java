/*
 * Dialog key handler that finishes ServerFolder on any key event, then returns false so the dialog
 * still handles the key itself.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ServerFolderKeyListener implements DialogInterface.OnKeyListener {
     final ServerFolder folder;

     ServerFolderKeyListener(ServerFolder f) {
          super();
          this.folder = f;
     }

     @Override
     public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          this.folder.finish();
          return false;
     }
}
