package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The progress screen every long job opens for a result (request 9 or 33): the label from the
 * extra PROGRESSBAR_LABEL, a spinner, the current step and a cancel button, hidden with the extra
 * PROGRESSBAR_BUTTON_DISABLE. Jobs post their progress codes to progressHandler, which shows them
 * as texts, and close the screen with finishActivity; a remote wipe closes it too.
 */
public class ProgressView extends Activity {
	/** The progress screen shown last; ProgressMessageHandler reads its texts from it. */
	public static Activity context;
	/** Turns progress codes into texts (ProgressMessageHandler); made on the UI thread by the first screen. */
	public static Handler progressHandler;
	/** The same handler as progressHandler. */
	public static Handler handler;

	private BroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressview);
		context = this;
		if (progressHandler == null) {
			progressHandler = new ProgressMessageHandler();
			handler = progressHandler;
		}
		((TextView) findViewById(R.id.progressLabel)).setText(getIntent().getStringExtra("PROGRESSBAR_LABEL"));
		final Button cancel = (Button) findViewById(R.id.btnProgBarCancel);
		if (getIntent().getBooleanExtra("PROGRESSBAR_BUTTON_DISABLE", false))
			cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(new CancelClickListener(this, cancel));
		closeReceiver = new ProgressCloseReceiver(this);
		registerReceiver(closeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/** Shows the text of the job's current step. */
	public static void setMessage(final String text) {
		if (context != null)
			((TextView) context.findViewById(R.id.progressText)).setText(text);
	}

	/** Same as setMessage. */
	public static void showProgressText(final String text) {
		setMessage(text);
	}

	/** Shows a job's error over the progress screen. */
	public static void showError(final String message) {
		if (context != null && !context.isFinishing())
			new AlertDialog.Builder(context).setTitle(R.string.error_label).setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null)
					.create().show();
	}
}
