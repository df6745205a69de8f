/*
 * Opens date dialog 2 for the end date. Setting endDatePending and clearing startDatePending makes
 * DateSetListener store the picked date as the end date. Focus then moves to the end date field.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

	/**
	 * Manages action for end date button
	 */
	   final class EndDateClickListener implements View.OnClickListener {
		   final SearchMail searchMail;

		   EndDateClickListener(final SearchMail searchMail) {
			   this.searchMail = searchMail;
		   }

		   @Override
		public final void onClick(final View v) {
				searchMail.endDatePending = true;
				searchMail.startDatePending = false;
				searchMail.showDialog(2);
				searchMail.endDateEdit.requestFocus();
				searchMail.endDateEdit.requestFocusFromTouch();
			}
	   }
