/*
 * Click listener that empties the search event's name field and moves input focus back to it.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class SearchClearListener implements View.OnClickListener {
    final SearchEvent event;

    SearchClearListener(SearchEvent s) {
        event = s;
    }

    public final void onClick(View v) {
        event.eventNameField.setText(null);
        event.eventNameField.requestFocus();
    }
}
