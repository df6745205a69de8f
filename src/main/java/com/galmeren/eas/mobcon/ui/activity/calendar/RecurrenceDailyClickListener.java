/*
 * Unchecks radioN and radioO and gives touch focus to radioP. The click sets radioP's checked
 * state on its own, and this listener leaves it unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceDailyClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceDailyClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        recurrenceTypes.radioN.setChecked(false);
        recurrenceTypes.radioO.setChecked(false);
        recurrenceTypes.radioP.requestFocusFromTouch();
    }
}
