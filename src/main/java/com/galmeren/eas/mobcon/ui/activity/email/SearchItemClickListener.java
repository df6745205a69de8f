/*
 * On a tap in the search results, records the tapped position on the HandleSearch and then calls
 * the static HandleSearch.onSearchClicked, in that order.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    SearchItemClickListener(final HandleSearch search) {
	this.search = search;
    }
    
    final HandleSearch search;

    @Override
    public final void onItemClick(AdapterView<?> adapterView,
	    View viewItem, int position, long id) {
	search.selectedPosition = position;
	HandleSearch.onSearchClicked();
    }

}
