/*
 * Lets the user choose the calendar time zone from the list of TimeZone.getAvailableIDs() and
 * stores only the chosen position in DB_TIMEZONE. On open, a stored position that falls inside the
 * array is shown checked and scrolled into view. A tap records the position and asks for
 * confirmation. OK runs RTimeZoneUpdater, and updateTimeZone rewrites the table as a single row
 * marked OVERRIDE 1, then closes with RESULT_OK. The pause flag and timestamp drive the PIN check
 * on resume, as in the other settings screens.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.TimeZoneDao;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.TimeZone;

/**
 * Time zone of the calendar: a zone of TimeZone.getAvailableIDs(), stored as its index
 * (DB_TIMEZONE SELECTEDID, OVERRIDE 1 once the user chose one).
 */
public class RTimeZone extends Activity {

	/**
	 * Registered on resume and unregistered on stop for the remote-wipe action.
	 */
	final BroadcastReceiver receiver = new RTimeZoneReceiver(this);
	/**
	 * The stored SELECTEDID is an index into this array, so it names a zone only in this array's
	 * order.
	 */
	final String[] zones = TimeZone.getAvailableIDs();
	/**
	 * -1 means no zone is stored, and then no row starts checked.
	 */
	int selectedId = -1;
	private long pausedAt = 0;

	/** Stores the chosen zone and closes the screen. */
	final void updateTimeZone() {
		final TimeZoneDao dao = new TimeZoneDao(this);
		try {
			// The DAO is opened when the table is not found, before rows are deleted and inserted.
			if (!dao.tableExists("DB_TIMEZONE")) {
				dao.open();
			}
			// Deleting first keeps the table at one row, so the selected id read back is this one.
			dao.deleteAllRows("DB_TIMEZONE");
			dao.insertValues("DB_TIMEZONE", new String[] { "SELECTEDID", "OVERRIDE" },
					new String[] { String.valueOf(selectedId), "1" });
		} finally {
			// The DAO closes even if the insert throws; in that case the exception propagates and
			// setResult and finish are skipped.
			dao.close();
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.rtimezone);
		final TimeZoneDao dao = new TimeZoneDao(this);
		if (dao.tableExists("DB_TIMEZONE")) {
			// When the table is missing, selectedId stays -1.
			selectedId = dao.getSelectedTimeZoneId("DB_TIMEZONE");
		} else {
			dao.close();
		}
		final ListView list = (ListView) findViewById(R.id.listTimeZones);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, zones));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The range check skips a stored index the array does not have. For example, a stored 700
		// with fewer than 701 zones checks no row.
		if (selectedId >= 0 && selectedId < zones.length) {
			list.setItemChecked(selectedId, true);
			list.setSelection(selectedId);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The position is recorded on the tap, before OK or Cancel is chosen.
				selectedId = position;
				new AlertDialog.Builder(RTimeZone.this).setTitle(R.string.time_zone_title)
						.setMessage(getString(R.string.time_zone_confirm) + " " + zones[position])
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Calling run() directly executes it on this (UI) thread, not on a
								// new thread.
								new RTimeZoneUpdater(RTimeZone.this).run();
							}
						}).setNegativeButton(android.R.string.cancel, new RTimeZoneCancelListener(RTimeZone.this))
						.create().show();
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		// Only a wipe closes the screen here; other results just clear the pause flag.
		if (PolicyManager.deviceWiped) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onActivityResult or another screen's onCreate clears this before onResume when control
		// comes back from this app's own screens.
		EASSync.paused = true;
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// Only a resume with the flag still set checks the PIN against pausedAt.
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
