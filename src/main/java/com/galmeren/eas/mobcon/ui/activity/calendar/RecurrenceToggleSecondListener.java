/*
 * Click handler that unchecks firstToggle and focuses secondToggle, so that at most one of the two
 * stays checked.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceToggleSecondListener implements android.view.View.OnClickListener {

    RecurrenceToggleSecondListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.firstToggle.setChecked(false);
        owner.secondToggle.requestFocusFromTouch();
    }

    final CalendarRecurrenceTypes owner;
}
