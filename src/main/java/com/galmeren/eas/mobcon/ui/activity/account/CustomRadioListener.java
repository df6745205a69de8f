package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

/**
 * Sets the selected item to custom
 */
final class CustomRadioListener implements OnClickListener {
	final AutoSyncSettings settings;
	private final RadioButton radioButton;
	
	/**
	 * Called to construct the listener.
	 * @param autoSettings The activity for which this object is the listener.
	 */
	CustomRadioListener(AutoSyncSettings autoSettings,
			RadioButton button) {
		settings = autoSettings;
		radioButton = button;
	}

	/**
     * Set the selected value to "custom" and focus the radio button
     * @param view The view that was clicked. 
     */
	@Override
	public final void onClick(View view) {
		// selectedRadio holds "every", "week" or "custom". CustomScheduleListener sets the same
		// value.
		settings.selectedRadio = "custom";
		// requestFocusFromTouch gives the button focus even in touch mode.
		radioButton.requestFocusFromTouch();
		return;
	}
	
}
