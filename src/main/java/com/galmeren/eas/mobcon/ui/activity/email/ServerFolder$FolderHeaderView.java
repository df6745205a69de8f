/*
 * Builds one horizontal row of the server-folder list: a folder icon, then the folder name at 18sp
 * with a 10-pixel left margin. EmailExpList.emailTheme 1 selects white text and the grey icon set,
 * and any other theme selects black text. The root-style icon marks a folder that has children.
 * The row's id and tag carry the data that ServerFolder reads back when a row is chosen.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.FolderEntry;

/**
 * ListView header for folders.
 */
public class ServerFolder$FolderHeaderView extends LinearLayout {

	final ServerFolder parentFolder;

	/**
	 * Folder List Header constructor. Stores the activity reference for
	 * reference
	 */
	
	public ServerFolder$FolderHeaderView(ServerFolder parent, Context context,
			FolderEntry folderEntry, int position, boolean hasSubfolders) {
		super(context);

		this.parentFolder = parent;

		ImageView iv = new ImageView(context);

		TextView tv = new TextView(context);
		tv.setText(folderEntry.getName());

		

		if (EmailExpList.emailTheme == 1) {
			tv.setTextColor(Color.WHITE);
			if (hasSubfolders) {
				iv.setImageResource(R.drawable.gry_root_folder);
			} else {
				iv.setImageResource(R.drawable.gry_sub_folder);
			}
		} else {
			tv.setTextColor(Color.BLACK);
			if (hasSubfolders) {
				iv.setImageResource(R.drawable.root_folder);
			} else {
				iv.setImageResource(R.drawable.sub_folder);
			}
		}

		tv.setTextSize(18);
		this.setOrientation(LinearLayout.HORIZONTAL);
		addView(iv);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		addView(tv, params);
		setMinimumHeight(50);

		// The id is the folder's index in the full EmailExpList.serverFolders array, not its row
		// position, so ServerFolder.onKeyUp can index that array with getId().
		this.setId(position);
		this.setTag(folderEntry.getServerId());

		this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}
}
