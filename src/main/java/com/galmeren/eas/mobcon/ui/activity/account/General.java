/*
 * Shows two option texts from general_options, each starting at entry 0 with the tag "0". Up and
 * down buttons step each view through the options, and the save button receives both views. The
 * chosen values end up in the static firstValue and secondValue.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Two values, each stepped through the seven options; Save keeps them in firstValue and
 * secondValue for the caller (RESULT_OK, no data).
 */
public class General extends Activity {

	/** The seven option texts (general_options). */
	String[] options;
	/**
	 * Static, so the values outlive this screen and are shared by every instance; both start as
	 * "".
	 */
	static String firstValue = "";
	static String secondValue = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general);
		options = getResources().getStringArray(R.array.general_options);
		final TextView first = (TextView) findViewById(R.id.tvGeneralFirst);
		final TextView second = (TextView) findViewById(R.id.tvGeneralSecond);
		// The tag "0" pairs with options[0], giving the step listeners their starting position.
		for (final TextView view : new TextView[] { first, second }) {
			view.setText(options[0]);
			view.setTag("0");
		}
		findViewById(R.id.btnGeneralFirstUp).setOnClickListener(new GeneralCycleUpListener(this, first));
		findViewById(R.id.btnGeneralFirstDown).setOnClickListener(new GeneralCycleDownListener(this, first));
		// The second view is stepped by the Alt listeners, not the ones used for the first.
		findViewById(R.id.btnGeneralSecondUp).setOnClickListener(new GeneralCycleUpAltListener(this, second));
		findViewById(R.id.btnGeneralSecondDown).setOnClickListener(new GeneralCycleDownAltListener(this, second));
		findViewById(R.id.btnGeneralSave).setOnClickListener(new GeneralSaveListener(this, first, second));
		findViewById(R.id.btnGeneralCancel).setOnClickListener(new GeneralCancelListener(this));
	}
}
