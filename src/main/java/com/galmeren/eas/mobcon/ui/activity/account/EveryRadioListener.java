package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

/**
 * 
 * Sets the selected item to every
 */
final class EveryRadioListener implements OnClickListener {
	final AutoSyncSettings settings;
	private final RadioButton radioButton;
	
	/**
	 * Called to construct the listener.
	 * @param autoSettings The activity for which this object is the listener.
	 */
	EveryRadioListener(AutoSyncSettings autoSettings,
			RadioButton button) {
		settings = autoSettings;
		radioButton = button;
	}

	/**
     * Set the selected value to "every" and focus the radio button
     * @param view The view that was clicked.
     */
	@Override
	public final void onClick(View view) {
		// selectedRadio holds "every", "week" or "custom". EveryScheduleListener sets the same
		// value.
		settings.selectedRadio = "every";
		// requestFocusFromTouch gives the button focus even in touch mode.
		radioButton.requestFocusFromTouch();
		return;
	}
	
}
