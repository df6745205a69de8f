/*
 * Long-press handler for ServerFolder's rows. It resolves the pressed view's id to an entry in the
 * shared EmailExpList.serverFolders array, which it loads from storage if it is null. It makes
 * that entry the current folder and records whether subfolders are being searched. It also
 * rebuilds folderPath from the FOLDER_PATH extra of the launching intent, adding the folder's
 * display name when the folder has subfolders. Any exception is printed and the press is still not
 * consumed.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.sync.FolderEntry;

final class ServerFolderItemLongClickListener implements AdapterView.OnItemLongClickListener {
            final ServerFolder folder;

            ServerFolderItemLongClickListener(ServerFolder f) {
               super();
               this.folder = f;
            }

            @Override
            public final boolean onItemLongClick(AdapterView adapter, View target, int pos, long id) {
               try {
                  // The cast and the array index both sit inside the try, so a non-header view or
                  // a bad index ends in the catch below.
                  int e = ((ServerFolder$FolderHeaderView)target).getId();
                  // Negative ids are skipped and nothing changes.
                  if(e >= 0) {
                     if(EmailExpList.serverFolders == null) {
                        EmailExpList.serverFolders = MailOps.loadSubFolders(this.folder.context, ServerFolder.account.getAccountId());
                     }

                     if(e > EmailExpList.serverFolders.length) {
                        e = EmailExpList.serverFolders.length;
                     }

                     FolderEntry fe = EmailExpList.serverFolders[e];
                     this.folder.currentFolder = null;
                     this.folder.currentFolder = fe;
                     ServerFolder serverFolder = this.folder;
                     // Example: with FOLDER_PATH "Inbox" and display name "Work" the path becomes
                     // "Inbox/Work"; with no FOLDER_PATH it is just "Work", because the slash is
                     // added only to a non-empty path.
                     if(ServerFolder.hasSubfolders(this.folder.currentFolder.getServerId())) {
                        this.folder.searchingSubfolders = true;
                        this.folder.folderPath = "";
                        if(this.folder.getIntent().getStringExtra("FOLDER_PATH") != null && this.folder.getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
                           this.folder.folderPath = new StringBuilder(this.folder.folderPath).append(this.folder.getIntent().getStringExtra("FOLDER_PATH")).toString();
                        }

                        this.folder.folderPath = this.folder.folderPath.length() == 0?"":new StringBuilder(this.folder.folderPath).append("/").toString();
                        this.folder.folderPath = new StringBuilder(this.folder.folderPath).append(this.folder.currentFolder.getDisplayName()).toString();
                     } else {
                        // Without subfolders the path is only the inherited FOLDER_PATH, or ""
                        // when that extra is absent or empty.
                        this.folder.searchingSubfolders = false;
                        this.folder.folderPath = "";
                        if(this.folder.getIntent().getStringExtra("FOLDER_PATH") != null && this.folder.getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
                           this.folder.folderPath = new StringBuilder(this.folder.folderPath).append(this.folder.getIntent().getStringExtra("FOLDER_PATH")).toString();
                        }
                     }
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

               // Returning false leaves the long click unconsumed, so the list's other long-press
               // handling, such as a context menu, still runs.
               return false;
            }
         }
