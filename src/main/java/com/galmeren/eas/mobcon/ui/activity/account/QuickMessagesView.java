/*
 * Lists the stored quick messages, one row each, and acts on a tap according to the caller's
 * ACTION extra. With "1", a tap picks a message. With anything else, a tap edits it, the add
 * button appears, and both add and edit return under request 1 so the list is rebuilt. A long
 * press always asks before deleting the row's message, whose ID is read from the row's tag. The
 * shared EASSync.paused flag and pausedAt let onResume ask for the PIN after the app was left, but
 * not after returning from a screen started for a result.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Quick messages (DB_EAS_QUICK_MESSAGES). ACTION 1 (from compose) picks one into the subject or
 * the body (QuickMessagesPickListener); otherwise a tap edits one (AddEditQuickMessages, request
 * 1), "+" adds one and a long press deletes one.
 */
public class QuickMessagesView extends Activity {

	Context context;
	/** "1" in pick mode. */
	String action = "0";
	/**
	 * Registered in onResume and unregistered in onStop for the remote-wipe action.
	 */
	final BroadcastReceiver receiver = new QuickMessagesReceiver(this);
	/**
	 * Set in onPause; onResume hands it to PausePinEntry.askIfDue.
	 */
	private long pausedAt = 0;

	/** Debug trace hook; it records nothing. */
	static void logDebug() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This clears the shared pause flag so that opening this screen is not itself treated as
		// coming back from idle.
		EASSync.paused = false;
		context = this;
		setContentView(R.layout.view_quickmessages);
		// ACTION can be an int or a string. toString makes 1 and "1" both select pick mode, and a
		// missing extra or missing extras give "0".
		final Object given = getIntent().getExtras() == null ? null : getIntent().getExtras().get("ACTION");
		action = given == null ? "0" : given.toString();
		final ListView list = (ListView) findViewById(R.id.listQuickMessages);
		if ("1".equals(action)) {
			list.setOnItemClickListener(new QuickMessagesPickListener(this));
		} else {
			list.setOnItemClickListener(new QuickMessagesItemListener(this));
			final View add = findViewById(R.id.btnadd);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// ACTION 0 opens the editor for a new message; request 1 makes
					// onActivityResult rebuild the list.
					startActivityForResult(new Intent(context, AddEditQuickMessages.class).putExtra("ACTION", 0), 1);
				}
			});
		}
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The cast relies on loadMessages: each row is a LinearLayout whose first child is
				// the TextView tagged with the message ID string.
				final String messageId = (String) ((LinearLayout) view).getChildAt(0).getTag();
				new AlertDialog.Builder(context).setTitle(R.string.menu_quickmsgs_label).setMessage(R.string.delete_warning)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok, new QuickMessagesDeleteListener(QuickMessagesView.this, messageId))
						.setNegativeButton(android.R.string.cancel, new QuickMessagesCancelListener(QuickMessagesView.this))
						.create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		loadMessages();
	}

	/** One row per message: child 0 shows its text and holds its ID as tag; the row id is its position + 1. */
	private void loadMessages() {
		// A new adapter is built on each call, so a reload replaces the rows instead of appending
		// to them.
		final QuickMessagesAdapter adapter = new QuickMessagesAdapter(this);
		final EmailDatabase db = new EmailDatabase(this);
		try {
			final Cursor c = db.selectAll("DB_EAS_QUICK_MESSAGES");
			while (c.moveToNext()) {
				final LinearLayout row = new LinearLayout(this);
				final TextView text = new TextView(this);
				text.setText(c.getString(c.getColumnIndexOrThrow("QUICK_MESSAGES_NAME")));
				text.setTag(c.getString(c.getColumnIndexOrThrow("ID")));
				text.setTextSize(18);
				text.setPadding(10, 20, 10, 20);
				row.addView(text);
				// The cursor position is 0-based, so the first message gets row id 1 and the third
				// gets 3.
				row.setId(c.getPosition() + 1);
				adapter.addItem(row);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		((ListView) findViewById(R.id.listQuickMessages)).setAdapter(adapter);
	}

	/** Request 1: an added or edited message is shown; request 2 (the list after a delete) answers for this one. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		// A wipe outranks any request and closes the screen.
		if (PolicyManager.deviceWiped) {
			finish();
		} else if (requestCode == 2) {
			// The result of request 2 is passed up unchanged.
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 1) {
			loadMessages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag stays true unless onActivityResult or another screen's onCreate clears it
		// first.
		EASSync.paused = true;
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// onActivityResult runs before onResume and clears the flag, so coming back from a screen
		// started for a result skips this check.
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
