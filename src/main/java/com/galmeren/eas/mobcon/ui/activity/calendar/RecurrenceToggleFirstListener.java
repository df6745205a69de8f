/*
 * Click handler that unchecks secondToggle and focuses firstToggle, so the two toggles behave as
 * an either-or pair.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceToggleFirstListener implements android.view.View.OnClickListener {

    RecurrenceToggleFirstListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.secondToggle.setChecked(false);
        owner.firstToggle.requestFocusFromTouch();
    }

    final CalendarRecurrenceTypes owner;
}
