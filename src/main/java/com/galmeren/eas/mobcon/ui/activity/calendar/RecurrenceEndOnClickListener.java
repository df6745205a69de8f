/*
 * Unchecks endAfterRadio and gives touch focus to endOnRadio. RecurrenceEndAfterClickListener does
 * the reverse, so the two stay mutually exclusive.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceEndOnClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceEndOnClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        recurrenceTypes.endAfterRadio.setChecked(false);
        recurrenceTypes.endOnRadio.requestFocusFromTouch();
    }
}
