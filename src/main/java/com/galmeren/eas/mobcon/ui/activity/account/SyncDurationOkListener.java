/*
 * Copies the start and end times from the two pickers into SyncDuration's fields, then finishes it
 * with result code -1, Activity.RESULT_OK, so the fields are set before the result is delivered.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.TimePicker;

final class SyncDurationOkListener implements android.view.View.OnClickListener
{

	SyncDurationOkListener(SyncDuration syncduration, TimePicker timepicker, TimePicker timepicker1)
	{
		super();
		syncDuration = syncduration;
		startPicker = timepicker;
		endPicker = timepicker1;
	}

	@Override
    public final void onClick(View view)
    {
        // TimePicker reports hours from 0 to 23 whatever the display mode, so 9:30 PM gives
        // startHour 21 and startMinute 30.
        syncDuration.startHour = startPicker.getCurrentHour().intValue();
        syncDuration.startMinute = startPicker.getCurrentMinute().intValue();
        syncDuration.endHour = endPicker.getCurrentHour().intValue();
        syncDuration.endMinute = endPicker.getCurrentMinute().intValue();
        syncDuration.setResult(-1, null);
        syncDuration.finish();
    }

    final SyncDuration syncDuration;
    private final TimePicker startPicker;
    private final TimePicker endPicker;
}
