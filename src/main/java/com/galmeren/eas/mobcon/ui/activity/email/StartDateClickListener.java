/*
 * Opens date dialog 1 for the start date. Setting startDatePending and clearing endDatePending
 * makes DateSetListener store the picked date as the start date. Focus then moves to the start
 * date field.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

	/**
	 * Manages action for start date button
	 */
	   final class StartDateClickListener implements View.OnClickListener {
		   final SearchMail searchMail;

		   StartDateClickListener(final SearchMail searchMail) {
			   this.searchMail = searchMail;
		   }

		   @Override
		public final void onClick(final View v) {
				searchMail.startDatePending = true;
				searchMail.endDatePending = false;
				searchMail.showDialog(1);
				searchMail.startDateEdit.requestFocus();
				searchMail.startDateEdit.requestFocusFromTouch();
			}
	   }
