package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Enables the direct push section of the custom schedule (days button, hour steppers and their
 * texts) while its checkbox is checked, and disables it otherwise.
 */
final class DirectPushCheckListener implements View.OnClickListener {

	final Customschedule schedule;
	private final View[] section;

	DirectPushCheckListener(final Customschedule schedule, final Button days, final Button startUp, final Button startDown,
			final Button endUp, final Button endDown, final TextView heading, final TextView startHeading,
			final TextView endHeading, final TextView start, final TextView end) {
		this.schedule = schedule;
		section = new View[] { days, startUp, startDown, endUp, endDown, heading, startHeading, endHeading, start, end };
	}

	@Override
	public final void onClick(final View v) {
		final boolean on = schedule.directPushCheck.isChecked();
		for (final View view : section) {
			view.setEnabled(on);
		}
	}
}
