/*
 * Any click on the attached view only moves touch focus to the SearchMail subfolder checkbox.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

	final class FocusClickListener implements View.OnClickListener {
		final SearchMail searchMail;

		FocusClickListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final View v) {
			searchMail.subfolderCheck.requestFocusFromTouch();
		}
	}
