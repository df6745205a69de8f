package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

	final class FolderConfirmListener implements DialogInterface.OnClickListener {
		final SearchMail searchMail;

		FolderConfirmListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			// Copies the chosen folder name into the field. Any failure, such as an out-of-range
			// selectedFolderIndex, leaves the field unchanged.
			try {
				SearchMail.debug("folderName:" + searchMail.folderNames[searchMail.selectedFolderIndex]);
				SearchMail.debug("folderServerID:" + searchMail.folderServerIds[searchMail.selectedFolderIndex]);
				searchMail.folderEdit.setText(searchMail.folderNames[searchMail.selectedFolderIndex]);
			} catch (final Exception exp) {
				// ignore
			}
		}
	}
