/*
 * Cancel handler for the folder chooser that does nothing. The folder field keeps its text, and
 * any selectedFolderIndex already set by a row tap stays.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.DialogInterface;

	final class SearchMailFolderCancelListener implements DialogInterface.OnClickListener {
		final SearchMail searchMail;

		SearchMailFolderCancelListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			// do nothing

		}
	}
