/*
 * Resets the search form. It clears the subject, unchecks subfolders and sets both the start and
 * end dates to today, then reapplies the date filters with focus on the subject field.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

import java.util.Calendar;

	final class ResetDatesClickListener implements View.OnClickListener {
		final SearchMail searchMail;

		ResetDatesClickListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final View v) {
			searchMail.subjectEdit.setText("");
			if (searchMail.subfolderCheck.isChecked())
				searchMail.subfolderCheck.setChecked(false);
			// Start and end are read from the same Calendar instance, so both hold the same day.
			Calendar calendar = Calendar.getInstance();
			searchMail.startYear = calendar.get(Calendar.YEAR);
			searchMail.startMonth = calendar.get(Calendar.MONTH);
			searchMail.startDay = calendar.get(Calendar.DAY_OF_MONTH);
			searchMail.endYear = calendar.get(Calendar.YEAR);
			searchMail.endMonth = calendar.get(Calendar.MONTH);
			searchMail.endDay = calendar.get(Calendar.DAY_OF_MONTH);
			searchMail.subjectEdit.requestFocus();
			searchMail.applyDateFilters();

		}
	}
