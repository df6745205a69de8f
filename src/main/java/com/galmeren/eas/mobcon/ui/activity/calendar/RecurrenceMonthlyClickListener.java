/*
 * Unchecks radioQ and gives touch focus to radioR. RecurrenceWeeklyClickListener does the reverse,
 * so these two radio buttons stay mutually exclusive.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceMonthlyClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceMonthlyClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        recurrenceTypes.radioQ.setChecked(false);
        recurrenceTypes.radioR.requestFocusFromTouch();
    }
}
