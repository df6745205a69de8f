package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Enables the periodic sync section of the custom schedule (days button, hour and frequency
 * steppers and their texts) while its checkbox is checked, and disables it otherwise.
 */
final class PeriodicCheckListener implements View.OnClickListener {

	final Customschedule schedule;
	private final View[] section;

	PeriodicCheckListener(final Customschedule schedule, final Button days, final Button startUp, final Button startDown,
			final Button endUp, final Button endDown, final Button frequencyUp, final Button frequencyDown,
			final TextView startHeading, final TextView endHeading, final TextView frequencyHeading, final TextView start,
			final TextView end, final TextView frequency) {
		this.schedule = schedule;
		section = new View[] { days, startUp, startDown, endUp, endDown, frequencyUp, frequencyDown, startHeading,
				endHeading, frequencyHeading, start, end, frequency };
	}

	@Override
	public final void onClick(final View v) {
		final boolean on = schedule.periodicCheck.isChecked();
		for (final View view : section) {
			view.setEnabled(on);
		}
	}
}
