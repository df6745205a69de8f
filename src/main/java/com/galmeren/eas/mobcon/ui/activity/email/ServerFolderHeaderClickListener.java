/*
 * Opens a mail from the ServerFolder list: the tapped view's id is stored as the selected mail id
 * before openReadMail runs, so that call sees it.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class ServerFolderHeaderClickListener implements AdapterView.OnItemClickListener {
    final ServerFolder folder;

    ServerFolderHeaderClickListener(ServerFolder f) {
        super();
        this.folder = f;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.folder.selectedMailId = view.getId();
        this.folder.openReadMail();
    }
    
}
