/*
 * Dialog button handler that always finishes the ServerFolder activity, whichever button was
 * pressed.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

final class ServerFolderExitClickListener implements DialogInterface.OnClickListener {
    final ServerFolder folder;

    ServerFolderExitClickListener(ServerFolder f) {
        super();
        this.folder = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.folder.finish();
    }
    
}
