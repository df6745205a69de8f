/*
 * Opens the SearchGAL screen with an "ACTION" extra of "email_filters" and request code 0, so the
 * result comes back to the filters screen's onActivityResult.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.contact.SearchGAL;

final class SearchGalClickListener implements View.OnClickListener {

	final EmailFilters filters;
	
	SearchGalClickListener(EmailFilters screen) {
		filters = screen;
	}

	public final void onClick(View arg0) {
		Intent i = new Intent(filters, SearchGAL.class);
		i.putExtra("ACTION", "email_filters");
		filters.startActivityForResult(i, 0);
	}
}
