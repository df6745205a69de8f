package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TimePicker;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * A sync time window picked on two time pickers; OK keeps it in the four fields for the caller
 * (RESULT_OK, no data).
 */
public class SyncDuration extends Activity {

	static int startHour = 0;
	static int startMinute = 0;
	static int endHour = 0;
	static int endMinute = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncduration);
		final TimePicker start = (TimePicker) findViewById(R.id.tpSyncDurationStart);
		final TimePicker end = (TimePicker) findViewById(R.id.tpSyncDurationEnd);
		start.setCurrentHour(startHour);
		start.setCurrentMinute(startMinute);
		end.setCurrentHour(endHour);
		end.setCurrentMinute(endMinute);
		findViewById(R.id.btnSyncDurationOk).setOnClickListener(new SyncDurationOkListener(this, start, end));
		findViewById(R.id.btnSyncDurationCancel).setOnClickListener(new SyncDurationCancelListener(this));
	}
}
