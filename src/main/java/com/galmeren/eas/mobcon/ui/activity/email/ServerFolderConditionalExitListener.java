/*
 * Dialog button handler that closes the ServerFolder activity only when PolicyManager.deviceWiped
 * is set; otherwise the click leaves the activity open.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class ServerFolderConditionalExitListener implements DialogInterface.OnClickListener {
    final ServerFolder folder;

    ServerFolderConditionalExitListener(ServerFolder f) {
        super();
        this.folder = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(PolicyManager.deviceWiped) {
            this.folder.finish();
        }

    }
    
}
