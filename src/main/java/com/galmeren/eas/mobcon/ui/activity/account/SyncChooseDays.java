package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

/**
 * Custom sync days, Sunday (dayCheck1) to Saturday (dayCheck7); Save returns their day mask as
 * CUSTOMDAY (bit 0 Sunday ... bit 6 Saturday).
 */
public class SyncChooseDays extends Activity {

	CheckBox dayCheck1;
	CheckBox dayCheck2;
	CheckBox dayCheck3;
	CheckBox dayCheck4;
	CheckBox dayCheck5;
	CheckBox dayCheck6;
	CheckBox dayCheck7;

	final void saveChosenDays() {
		final CheckBox[] days = { dayCheck1, dayCheck2, dayCheck3, dayCheck4, dayCheck5, dayCheck6, dayCheck7 };
		final int[] chosen = new int[days.length];
		for (int i = 0; i < days.length; i++) {
			chosen[i] = days[i].isChecked() ? 1 : 0;
		}
		setResult(Activity.RESULT_OK, new Intent().putExtra("CUSTOMDAY", new AppState().dayMask(chosen)));
		finish();
	}

	final void showAlert(final String message) {
		new AlertDialog.Builder(this).setTitle(R.string.choose_days).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogFinishListener(this)).create().show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncchoosedays);
		dayCheck1 = (CheckBox) findViewById(R.id.chkDay1);
		dayCheck2 = (CheckBox) findViewById(R.id.chkDay2);
		dayCheck3 = (CheckBox) findViewById(R.id.chkDay3);
		dayCheck4 = (CheckBox) findViewById(R.id.chkDay4);
		dayCheck5 = (CheckBox) findViewById(R.id.chkDay5);
		dayCheck6 = (CheckBox) findViewById(R.id.chkDay6);
		dayCheck7 = (CheckBox) findViewById(R.id.chkDay7);
		dayCheck1.setOnClickListener(new FocusDay1Listener(this));
		dayCheck2.setOnClickListener(new FocusDay2Listener(this));
		dayCheck3.setOnClickListener(new FocusDay3Listener(this));
		dayCheck4.setOnClickListener(new FocusDay4Listener(this));
		dayCheck5.setOnClickListener(new FocusDay5Listener(this));
		dayCheck6.setOnClickListener(new FocusDay6Listener(this));
		dayCheck7.setOnClickListener(new FocusDay7Listener(this));
		findViewById(R.id.btnDaysSave).setOnClickListener(new SaveDaysClickListener(this));
		findViewById(R.id.btnDaysCancel).setOnClickListener(new CancelDaysClickListener(this));
	}
}
