/*
 * Unchecks radioR and gives touch focus to radioQ. RecurrenceMonthlyClickListener does the
 * reverse, so the two stay mutually exclusive.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceWeeklyClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceWeeklyClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        recurrenceTypes.radioR.setChecked(false);
        recurrenceTypes.radioQ.requestFocusFromTouch();
    }
}
