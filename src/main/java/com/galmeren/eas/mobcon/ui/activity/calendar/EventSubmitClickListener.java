/*
 * Click handler that passes the form straight to the editor's commitEvent, with no checks or error
 * handling of its own.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class EventSubmitClickListener implements View.OnClickListener {
    final CalendarEventAddEdit eventEdit;

    EventSubmitClickListener(CalendarEventAddEdit edit) {
        eventEdit = edit;
    }

    @Override
    public final void onClick(View v) {
        eventEdit.commitEvent();
    }
}
