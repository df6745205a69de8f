package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class SearchEventUnregisterListener implements View.OnClickListener {
    final SearchEvent event;

    SearchEventUnregisterListener(SearchEvent s) {
        event = s;
    }

    public final void onClick(View v) {

        // unregisterReceiver throws if the receiver is not registered. Any exception is ignored so
        // the screen still closes.
        try {
            event.unregisterReceiver(event.screenReceiver);
        } catch (Exception e) {
        }

        event.finish();
    }
}
