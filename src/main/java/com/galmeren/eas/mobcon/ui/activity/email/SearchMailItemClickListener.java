/*
 * Opens the mail the user tapped in the search results. The tapped view's id, not the list
 * position, becomes the selected item on the SearchMailList, and the open runs after that.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class SearchMailItemClickListener implements AdapterView.OnItemClickListener {
    final SearchMailListHandler handler;

    SearchMailItemClickListener(SearchMailListHandler h) {
        super();
        this.handler = h;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The row view's id is the selection key; the position is used only in the log line.
        this.handler.mailList.selectedItem = view.getId();
        SearchMailList searchMailList = this.handler.mailList;
        String x = new StringBuilder("mSelectedItem::").append(this.handler.mailList.selectedItem).append("::").append(position).toString();
        Log.d("SearchMailList", x);
        // openSelectedMail runs after selectedItem is set, so it sees this tap's id.
        this.handler.mailList.openSelectedMail();
    }
    
}
