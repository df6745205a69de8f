/*
 * Unchecks radioN and radioP and gives touch focus to radioO. RecurrenceDailyClickListener does
 * the same for radioP by clearing radioN and radioO.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceNoneClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceNoneClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        recurrenceTypes.radioN.setChecked(false);
        recurrenceTypes.radioP.setChecked(false);
        recurrenceTypes.radioO.requestFocusFromTouch();
    }
}
