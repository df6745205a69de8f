/*
 * Opens the SearchMail dialog with id 0, then moves focus to the folder field.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

	final class ShowDialogClickListener implements View.OnClickListener {
		final SearchMail searchMail;

		ShowDialogClickListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final View v) {
			searchMail.showDialog(0);
			searchMail.folderEdit.requestFocus();
		}
	}
