/*
 * Click handler for groupFirstToggle that unchecks the second and third group toggles and focuses
 * the first, so that of the three only the first can remain checked.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceToggleThirdListener implements android.view.View.OnClickListener {

    RecurrenceToggleThirdListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onClick(View view) {
        owner.groupSecondToggle.setChecked(false);
        owner.groupThirdToggle.setChecked(false);
        owner.groupFirstToggle.requestFocusFromTouch();
    }

    final CalendarRecurrenceTypes owner;
}
