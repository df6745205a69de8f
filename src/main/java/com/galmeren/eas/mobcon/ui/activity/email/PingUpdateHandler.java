/*
 * Handler that refreshes the email list from the push service's inbox snapshot. It defaults the
 * current folder to the inbox, then, when PingService.inboxMails is set, makes it the shared
 * mailItems array, puts it into the first group of folderAdapter and notifies the adapter. A
 * NullPointerException from these static fields is swallowed.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.service.PingService;

import java.util.ArrayList;
import java.util.Arrays;

final class PingUpdateHandler extends Handler
{

    PingUpdateHandler()
    {
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        try
        {
            // fall back to the inbox when no folder is selected
            if(EmailExpList.currentFolder == null || EmailExpList.currentFolder.equals(""))
                EmailExpList.currentFolder = "tab_inbox";
            if(PingService.inboxMails != null)
            {
                EmailExpList.mailItems = null;
                EmailExpList.mailItems = PingService.inboxMails;
                ((FolderGroup)EmailExpList.folderAdapter.groups.get(0)).children = new ArrayList(Arrays.asList(EmailExpList.mailItems));
                EmailExpList.folderAdapter.notifyDataSetChanged();
            }
        }
        catch(NullPointerException nullpointerexception) { }
    }
}
