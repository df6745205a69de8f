/*
 * Runnable that dismisses the owner's bubble popup if one exists, ignoring any exception the
 * dismiss throws.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class HideBubbleTask implements Runnable {
	final UniversalDayView owner;

	HideBubbleTask(UniversalDayView calendardayview) {
		owner = calendardayview;
	}

	@Override
	public final void run() {
		if (owner.bubblePopup != null)
			try {
				owner.bubblePopup.dismiss();
			} catch (Exception exception) {
			}
	}
}
