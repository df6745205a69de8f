/*
 * Handles taps on folder rows in ServerFolder, and its behaviour depends on the static moveMode
 * flag. In move mode it returns the tapped folder's server id to the caller as a result and
 * closes. Otherwise it starts another ServerFolder for the tapped subfolder, passing the parent
 * id, index and collapsed path.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class ServerFolderItemClickListener implements AdapterView.OnItemClickListener {
     final ServerFolder folder;

     ServerFolderItemClickListener(ServerFolder f) {
          super();
          this.folder = f;
     }

     @Override
     public final void onItemClick(AdapterView adapter, View view, int row, long id) {
          // Move mode reuses the intent that launched this screen as the result carrier, creating
          // an empty one if it is missing.
          if(ServerFolder.moveMode) {
               String x = new StringBuilder("caller").append(this.folder.launchIntent).toString();
               Log.d("ServerFolder", x);
               if(this.folder.launchIntent == null) {
                    this.folder.launchIntent = new Intent();
               }

               // The view id indexes EmailExpList.serverFolders; a folder whose type is "2" is not
               // accepted, and the tap then does nothing.
               if(!EmailExpList.serverFolders[view.getId()].getType().equalsIgnoreCase("2")) {
                    this.folder.launchIntent.putExtra("SID", (String)view.getTag());
                    // -1 is Activity.RESULT_OK, so the caller gets the intent with the "SID"
                    // extra.
                    this.folder.setResult(-1, this.folder.launchIntent);
                    this.folder.finish();
               }
          } else {
               // Browse mode: the row tag is the parent server id and the view id the folder
               // index; DISPLAY_FOLDER false is passed through for the new screen.
               Intent i = new Intent(this.folder.context, ServerFolder.class);
               i.putExtra("DISPLAY_FOLDER", false);
               i.putExtra("DISPLAY_PARENT_SID", (String)view.getTag());
               i.putExtra("DISPLAY_FOLDER_INDEX", view.getId());
               ServerFolder serverFolder = this.folder;
               i.putExtra("FOLDER_PATH", ServerFolder.collapseFolderPath(this.folder.folderPath).toString());
               // Request code 0 lets ServerFolder tell this result apart from others it starts.
               this.folder.startActivityForResult(i, 0);
          }

     }

}
