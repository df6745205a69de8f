package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

	final class SearchLogClickListener implements View.OnClickListener {
		final SearchMail searchMail;

		SearchLogClickListener(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void onClick(final View v) {
			// Logs the current start and end timestamps and raw dates, then validates the fields and searches.
			SearchMail.debug("sStartDate: " + searchMail.startTimestamp);
			SearchMail.debug("sEndDate: " + searchMail.endTimestamp);
			SearchMail.debug("mStartDate: " + searchMail.startRawDate);
			SearchMail.debug("mEndDate: " + searchMail.endRawDate);
			SearchMail.validateAndSearch(searchMail);

		}
	}
