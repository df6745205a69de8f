package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

/**
 * Sets the selected item to custom
 */
final class CustomScheduleListener implements OnClickListener {
	final AutoSyncSettings settings;
	private final RadioButton radioButton;
	
	/**
	 * Called to construct the listener.
	 * @param autoSettings The activity for which this object is the listener.
	 */
	CustomScheduleListener(AutoSyncSettings autoSettings,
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
		// Same value as CustomRadioListener. The button then takes focus even in touch mode.
		settings.selectedRadio = "custom";
		String logMessage = "selectedradio....." + settings.selectedRadio;
		AutoSyncSettings.AccountUtils();
		radioButton.requestFocusFromTouch();
		return;
	}
	
}
