/*
 * Unregisters the filters screen's receiver, ignoring any failure such as it not being registered,
 * then closes the screen through EmailFilters.closeFilters.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class EmailFiltersCloseListener implements View.OnClickListener {

	final EmailFilters filters;
	
	EmailFiltersCloseListener(EmailFilters screen) {
		filters = screen;
	}

	public final void onClick(View v) {
		try {
			filters.unregisterReceiver(filters.receiver);
		} catch (Exception e) { }

		EmailFilters.closeFilters(filters);
	}
}
