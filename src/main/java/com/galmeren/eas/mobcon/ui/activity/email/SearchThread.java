/*
 * Once started, runs SearchMail.runSearch for its SearchMail on this separate thread.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

	final class SearchThread extends Thread {
		final SearchMail searchMail;

		SearchThread(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void run() {
			SearchMail.runSearch(searchMail);
		}
	}
