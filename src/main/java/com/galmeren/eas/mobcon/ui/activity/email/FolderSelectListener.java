package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

	final class FolderSelectListener implements DialogInterface.OnClickListener {
		final SearchMail searchMail;

		FolderSelectListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			AlertDialog alert = (AlertDialog) dialog;
			// Records the checked row as selectedFolderIndex; FolderConfirmListener later reads it
			// to fill the folder field, and the search uses its server id.
			searchMail.selectedFolderIndex = alert.getListView()
					.getCheckedItemPosition();
			SearchMail.debug("onClick iPosition: " + searchMail.folderNames[searchMail.selectedFolderIndex]);
		}
	}
