/*
 * Unchecks endOnRadio and gives touch focus to endAfterRadio. RecurrenceEndOnClickListener does
 * the reverse, so the two stay mutually exclusive.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class RecurrenceEndAfterClickListener implements View.OnClickListener {

    final CalendarRecurrenceTypes recurrenceTypes;

    RecurrenceEndAfterClickListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        super();
        recurrenceTypes = calendarrecurrencetypes;
    }

    @Override
    public final void onClick(View view) {
        recurrenceTypes.endOnRadio.setChecked(false);
        recurrenceTypes.endAfterRadio.requestFocusFromTouch();
    }
}
