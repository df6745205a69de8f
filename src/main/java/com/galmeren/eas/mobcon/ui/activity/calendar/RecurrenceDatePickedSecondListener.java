/*
 * Date-set callback that stores the picked day in the owner's endDateCalendar and shows it in
 * endDateText.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;

final class RecurrenceDatePickedSecondListener implements android.app.DatePickerDialog.OnDateSetListener {

    RecurrenceDatePickedSecondListener(CalendarRecurrenceTypes calendarrecurrencetypes) {
        owner = calendarrecurrencetypes;
    }

    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        owner.dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
        // j is the picker's 0-based month, as Calendar expects, so j=11 means December; the hour
        // and minute already set are kept.
        owner.endDateCalendar.set(i, j, k);
        owner.endDateText.setText(owner.dateFormat.format(owner.endDateCalendar.getTime()));
        // The formatter is created for each pick and cleared afterwards, so dateFormat holds
        // nothing between picks.
        owner.dateFormat = null;
    }

    final CalendarRecurrenceTypes owner;
}
