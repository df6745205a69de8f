/*
 * Fills a ListView with six help topic rows, one text row per string resource, and passes row
 * clicks to HelpItemClickListener. The listener gets this activity, so it can use showHelp and the
 * serverType read in onCreate. Lifecycle handling matches the other settings screens: the paused
 * flag with pausedAt for the PIN check, and the remote wipe receiver while in front.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Help topics (HelpItemClickListener): account setup, sync, conflicts, security, support (a mail
 * to support) and about.
 */
public class Help extends Activity {

	/** One topic row. */
	static final class HelpListItemView extends LinearLayout {

		/**
		 * A row is a LinearLayout around one TextView; setTextSize(18) is in sp, Android's default
		 * unit for it.
		 */
		HelpListItemView(final Context context, final String title) {
			super(context);
			final TextView text = new TextView(context);
			text.setText(title);
			text.setTextSize(18);
			text.setPadding(10, 20, 10, 20);
			addView(text);
		}
	}

	/** Account type of the current account; 14, 15 and 16 get their own sync help. */
	int serverType = 0;
	final BroadcastReceiver receiver = new HelpReceiver(this);
	private long pausedAt = 0;

	/** Debug trace hook; it records nothing. */
	static void trackHelpItem() {
	}

	/**
	 * Plain dialog with a single OK button; its listener gets this activity.
	 */
	final void showHelp(final String text, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text)
				.setPositiveButton(android.R.string.ok, new HelpNoOpDialogListener(this)).create().show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.help);
		// Read once at creation; a later account change is not seen until the screen is recreated.
		serverType = SettingsExpList.loadAccount(this).getAccountType();
		final HelpListAdapter adapter = new HelpListAdapter(this);
		final int[] topics = { R.string.title_account_setup, R.string.sync_label, R.string.conflict_label,
				R.string.pin_security_label, R.string.support_label, R.string.about_label };
		// Rows are added in this order, account setup first and about last.
		for (final int topic : topics) {
			adapter.addItem(new HelpListItemView(this, getString(topic)));
		}
		final ListView list = (ListView) findViewById(R.id.listHelp);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new HelpItemClickListener(this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EASSync.paused = true;
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// onActivityResult clears the flag before onResume, so returning from a child screen skips
		// the PIN check.
		if (EASSync.paused) {
			PausePinEntry.askIfDue(this, pausedAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
