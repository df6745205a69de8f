/*
 * Ties five radio buttons into one exclusive choice. After a click, a checked primary (first
 * constructor argument) unchecks the remaining four, and the primary then takes focus from touch
 * in every case.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class ThirdRadioClickListener implements View.OnClickListener {

	final EmailPreferences preferences;
	private final RadioButton primaryButton;
	private final RadioButton secondButton;
	private final RadioButton thirdButton;
	private final RadioButton fourthButton;
	private final RadioButton fifthButton;

	/**
	 * Example: built as (c, a, b, d, e), a click with c checked leaves only c checked among the
	 * five.
	 */
	ThirdRadioClickListener(EmailPreferences activity, RadioButton one, RadioButton two, RadioButton three, RadioButton four, RadioButton five) {
		preferences = activity;
		primaryButton = one;
		secondButton = two;
		thirdButton = three;
		fourthButton = four;
		fifthButton = five;
	}
	
	public final void onClick(View view) {
        // An unchecked primary leaves the other buttons exactly as they were.
        if (primaryButton.isChecked()) {
            secondButton.setChecked(false);
            thirdButton.setChecked(false);
            fourthButton.setChecked(false);
            fifthButton.setChecked(false);
        }
        primaryButton.requestFocusFromTouch();
	}
}
