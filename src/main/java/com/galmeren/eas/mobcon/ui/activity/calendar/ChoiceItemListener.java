/*
 * Dialog list listener that closes the dialog and passes the chosen item's text to the owner's
 * onChoiceSelected, together with the stored title. The item is looked up by the clicked index in
 * the array it was built with.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class ChoiceItemListener implements android.content.DialogInterface.OnClickListener {
	private final CharSequence[] items;
	final CalendarDayView owner;
	private final String title;

	ChoiceItemListener(CalendarDayView daysync, CharSequence[] acharsequence, String s)
    {
        owner = daysync;
        items = acharsequence;
        title = s;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        owner.onChoiceSelected(items[i], title);
    }
}
