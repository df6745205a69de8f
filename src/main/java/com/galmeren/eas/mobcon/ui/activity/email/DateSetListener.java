/*
 * Receives the date picked in the search screen's date dialog. It stores that date as SearchMail's
 * start or end date, depending on which button set its pending flag, then asks SearchMail to
 * reapply its date filters.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

	/**
	 * Listener to process selected start or end date based on button clicked
	 */
	final class DateSetListener implements DatePickerDialog.OnDateSetListener {
		final SearchMail searchMail;

		DateSetListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onDateSet(final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {

			// The picked values pass through a lenient GregorianCalendar and are read back, so an
			// out-of-range day rolls over. For example, month 1 with day 30 in a non-leap year
			// reads back as month 2, day 2.
			Calendar calendar = new GregorianCalendar();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			int tempYear = calendar.get(Calendar.YEAR);
			int tempMonth = calendar.get(Calendar.MONTH);
			int tempDay = calendar.get(Calendar.DAY_OF_MONTH);

			// If neither pending flag is set, no stored date changes, but the filters are still
			// reapplied.
			if (searchMail.startDatePending) {
				searchMail.startYear = tempYear;
				searchMail.startMonth = tempMonth;
				searchMail.startDay = tempDay;
			} else if (searchMail.endDatePending) {
				searchMail.endYear = tempYear;
				searchMail.endMonth = tempMonth;
				searchMail.endDay = tempDay;
			}
			searchMail.applyDateFilters();

		}
	}
