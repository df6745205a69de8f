/*
 * Tracks the highlighted search result by storing its position on the HandleSearch without acting
 * on it; when the selection is lost, the last stored position stays in place.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemSelectedListener implements
	AdapterView.OnItemSelectedListener {

    SearchItemSelectedListener(final HandleSearch search) {
	this.search = search;
    }

    final HandleSearch search;

    @Override
    public final void onItemSelected(
	    android.widget.AdapterView<?> adapterView,
	    View viewItem, int position, long id) {
	search.selectedPosition = position;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
    }

}
