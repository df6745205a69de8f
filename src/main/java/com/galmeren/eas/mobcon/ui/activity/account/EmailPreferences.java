/*
 * Maps five radio buttons to EMAIL_FILTERS values 1 to 5 and a checkbox to SAVE_SENT_MESSAGES,
 * both in the current account's settings row. onCreate builds the buttons and reloadPreferences
 * fills them and storedFilter from the database. closePreferences writes the choices and compares
 * the new filter with storedFilter. When they differ, it opens ProgressView as request 9 and
 * starts PreferenceSyncThread. syncPreferences empties the local mail tables and submits an Inbox
 * sync whose reply reaches handleMessage on the main looper. handleMessage closes request 9,
 * re-enables push and finishes or shows the error.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.MailStatusUpdater;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;

/**
 * Email preferences: how far back mail is synced (EMAIL_FILTERS 1 one day, 2 three days, 3 one
 * week, 4 two weeks, 5 one month) and whether sent mail is saved on the server
 * (SAVE_SENT_MESSAGES). A new filter empties the local mail and syncs the Inbox again.
 */
public class EmailPreferences extends Activity implements Handler.Callback {

	final BroadcastReceiver receiver = new PreferencesSaveReceiver(this);
	final Handler progressHandler = new PreferencesProgressHandler(this);
	/**
	 * Index i holds the button for EMAIL_FILTERS value i + 1.
	 */
	RadioButton[] filters;
	CheckBox saveSentBox;
	/** EMAIL_FILTERS as stored when the screen was loaded. */
	int storedFilter = 0;
	/**
	 * Time of the last onPause in ms, passed to PausePinEntry.askIfDue.
	 */
	private long pausedAt = 0;

	/** Clears the new mail notification state. */
	static void resetSyncState() {
		AppState.notificationActive = false;
		AppState.notificationShown = false;
	}

	/** Saves the choices; a changed filter resyncs the mail behind the progress screen (request 9). */
	static void closePreferences(final EmailPreferences preferences) {
		int filter = 0;
		// The last checked button wins; with none checked the filter stays 0 and 0 is stored.
		// Example: the third button checked gives 3.
		for (int i = 0; i < preferences.filters.length; i++) {
			if (preferences.filters[i].isChecked()) {
				filter = i + 1;
			}
		}
		final AccountDatabase db = new AccountDatabase(preferences);
		try {
			db.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), new String[] { "EMAIL_FILTERS", "SAVE_SENT_MESSAGES" },
					new String[] { String.valueOf(filter), preferences.saveSentBox.isChecked() ? "1" : "0" });
		} finally {
			db.close();
		}
		// An unchanged filter skips the resync; this also holds when nothing is checked and
		// nothing was stored, both being 0.
		if (filter == preferences.storedFilter) {
			preferences.setResult(Activity.RESULT_OK);
			preferences.finish();
			return;
		}
		// Cleared so that a failing resync shows its error dialog in handleMessage.
		EASSync.suppressAlerts = false;
		// Request 9 is closed by finishActivity(9) in handleMessage.
		preferences.startActivityForResult(new Intent(preferences, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
				preferences.getString(R.string.alert_synchronizing)), 9);
		new PreferenceSyncThread(preferences).start();
	}

	/** Empties the local mail, resets the Inbox sync key and queues an Inbox sync (reply 145 or 0). */
	static void syncPreferences(final EmailPreferences preferences) {
		final EmailDatabase mails = new EmailDatabase(preferences);
		try {
			// Each delete failure is printed and ignored, so the Inbox sync is still queued.
			mails.deleteAllRows("DB_EAS_EMAIL" + HashUtil.currentKeyHash());
			mails.deleteAllRows("DB_EAS_READSTATUS" + HashUtil.currentKeyHash());
			mails.deleteAllRows("DB_EAS_DELETEDITEMS" + HashUtil.currentKeyHash());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mails.close();
		}
		PingService.syncCache = null;
		MailStatusUpdater.getInstance().updateStatus(preferences, "Inbox", "0", HashUtil.defaultKey);
		final Account account = SettingsExpList.loadAccount(preferences);
		final SyncRequest request = new SyncRequest();
		request.account = account;
		request.context = preferences.getApplicationContext();
		request.application = preferences.getApplication();
		// The reply is posted to the main looper with this activity as callback, so handleMessage
		// runs on the UI thread whichever thread submitted the request.
		request.handler = new Handler(Looper.getMainLooper(), preferences);
		request.progressHandler = preferences.progressHandler;
		// 145 is also the msg.what that handleMessage treats as success.
		request.command = 145;
		request.folderName = "Inbox";
		SyncDispatcher.forAccount(account.getEmail()).submit(request);
	}

	/** Reply of the Inbox sync: push is switched on again, then the screen closes or shows the error. */
	@Override
	public boolean handleMessage(final Message msg) {
		// The progress screen closes and push is re-enabled for the default key on success and
		// failure alike.
		finishActivity(9);
		PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
		startService(new Intent(this, PingService.class).setAction("START_SYNC").putExtra("EMAIL", HashUtil.defaultKey));
		if (msg.what == 145) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (!EASSync.suppressAlerts) {
			new AlertDialog.Builder(this).setTitle(R.string.email_title).setMessage(msg.getData().getString("errMsg"))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new FinishOnOkListener(this)).create().show();
		}
		return true;
	}

	/** Shows the stored filter and sent mail choice. */
	final void reloadPreferences() {
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor c = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				// A stored value outside 1 to 5 leaves every button unchecked in the loop below.
				storedFilter = c.getInt(c.getColumnIndexOrThrow("EMAIL_FILTERS"));
				saveSentBox.setChecked(c.getInt(c.getColumnIndexOrThrow("SAVE_SENT_MESSAGES")) == 1);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// Runs even after a failed read, then with storedFilter 0 all buttons end unchecked.
		for (int i = 0; i < filters.length; i++) {
			filters[i].setChecked(storedFilter == i + 1);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.emailpreferences);
		final RadioButton one = (RadioButton) findViewById(R.id.rbEmailFilter1);
		final RadioButton two = (RadioButton) findViewById(R.id.rbEmailFilter2);
		final RadioButton three = (RadioButton) findViewById(R.id.rbEmailFilter3);
		final RadioButton four = (RadioButton) findViewById(R.id.rbEmailFilter4);
		final RadioButton five = (RadioButton) findViewById(R.id.rbEmailFilter5);
		// The array order fixes the index to value mapping used by closePreferences and
		// reloadPreferences.
		filters = new RadioButton[] { one, two, three, four, five };
		one.setOnClickListener(new FirstRadioClickListener(this, one, two, three, four, five));
		two.setOnClickListener(new SecondRadioClickListener(this, two, one, three, four, five));
		three.setOnClickListener(new ThirdRadioClickListener(this, three, one, two, four, five));
		four.setOnClickListener(new FourthRadioClickListener(this, four, one, two, three, five));
		five.setOnClickListener(new FifthRadioClickListener(this, five, one, two, three, four));
		saveSentBox = (CheckBox) findViewById(R.id.chkEmailSaveSent);
		saveSentBox.setOnClickListener(new CheckBoxFocusListener(this, saveSentBox));
		// Must follow the assignments of filters and saveSentBox, which reloadPreferences uses.
		reloadPreferences();
		// Clearing notifications first asks for confirmation; OK goes to
		// ClearNotificationsListener.
		findViewById(R.id.btnEmailPrefClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(EmailPreferences.this).setTitle(R.string.email_title)
						.setMessage(R.string.clear_notifications_confirm).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok, new ClearNotificationsListener(EmailPreferences.this))
						.setNegativeButton(android.R.string.cancel, new CancelPreferencesDialogListener(EmailPreferences.this))
						.create().show();
			}
		});
		findViewById(R.id.btnEmailPrefSave).setOnClickListener(new PreferencesReceiverCloseListener(this));
		findViewById(R.id.btnEmailPrefCancel).setOnClickListener(new PreferencesCancelListener(this));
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
		if (EASSync.paused) {
			PausePinEntry.askIfDue(this, pausedAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws when not registered; that is swallowed.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
