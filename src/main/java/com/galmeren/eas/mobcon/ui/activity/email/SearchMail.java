/*
 * Lets the user search server mail by subject, a start and end day and a folder, and reports the
 * outcome through a Handler. onCreate sets both days to today, fills the date fields and
 * timestamps through applyDateFilters, and loads folder names and server ids from the folder table
 * for the current key hash. Date pickers and a single-choice folder dialog are built here around
 * listener objects constructed with this activity. validateAndSearch checks the fields and
 * startSearch launches a worker thread, which calls runSearch to query the server and post what 0
 * or 1 to searchHandler. onPause records the pause time, and onResume uses it with account
 * settings to decide whether to demand a PIN.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class SearchMail extends Activity {

	/**
	 * Static copies of the trimmed field values taken by validateAndSearch; runSearch reads
	 * searchSubject from here rather than from the view, so the worker uses the text captured at
	 * validation time.
	 */
	static String searchSubject = "";
	static String startDateText = "";
	static String endDateText = "";
	static String folderNameText = "";

	/**
	 * When one of these is true, applyDateFilters rebuilds only that end (start is checked first)
	 * and clears the flag; with both false it rebuilds both ends.
	 */
	boolean startDatePending = false;
	boolean endDatePending = false;
	/**
	 * startTimestamp and endTimestamp hold the ISO 8601 strings passed to the server search; the
	 * RawDate fields keep the compact form from ConfigManager.formatTimestamp and feed the
	 * start-before-end check.
	 */
	String startTimestamp = "";
	String endTimestamp = "";
	String startRawDate = "";
	String endRawDate = "";
	private CharSequence dateLabel = "";
	EditText subjectEdit;
	EditText startDateEdit;
	EditText endDateEdit;
	EditText folderEdit;

	private Button goButton;
	private Button clearButton;
	CheckBox subfolderCheck;

	/**
	 * Date parts as Calendar stores them, with the month counted from 0, which is why every string
	 * built from them adds 1.
	 */
	int startYear;
	int startMonth;
	int startDay;
	int endYear;
	int endMonth;
	int endDay;

	/**
	 * Set by requestFolderRefresh; runSearch clears it and provisions the account before
	 * searching.
	 */
	boolean refreshPending = false;

	/**
	 * Parallel arrays filled row by row in loadFolders: folderNames[i] is the folder whose server
	 * id is folderServerIds[i]. selectedFolderIndex picks the folder searched; dialogCheckedIndex
	 * is the item checked when the folder dialog opens.
	 */
	String[] folderServerIds = null;
	String[] folderNames = null;
	int selectedFolderIndex;
	private int dialogCheckedIndex;

    /**
     * Defaults to Inbox; runSearch overwrites it with the chosen folder's name when the index is
     * in range.
     */
    public static String selectedFolderName = "Inbox";
	/**
	 * Local millis and formatted text of the start of today, set in onCreate.
	 */
	private long todayMillis = 0;
	String startDateLocal = "";
	String endDateLocal = "";
	private String todayText = "";
	/**
	 * Wall-clock millis of the last onPause; onResume subtracts it from the current time to get
	 * how long the screen was away.
	 */
	private long pausedAtMillis = 0;
	/**
	 * When true, onResume applies its first PIN rule and clears the flag; otherwise it applies the
	 * second rule.
	 */
	boolean resumeCheckPending = false;
	/**
	 * Whether the last onPause happened while finishing; onDestroy clears AppState.reminderActive
	 * only when it did not.
	 */
	private boolean wasFinishing;

	/**
	 * Static and set to the activity in onCreate, so the static methods and ConfigManager calls
	 * use the most recently created instance.
	 */
	static Context appContext;
	Application application;

	/**
	 * screenReceiver is registered with both a screen-on and a screen-off filter; one unregister
	 * removes both. Every unregister call sits in a try/catch because unregistering a receiver
	 * that is not registered throws.
	 */
	BroadcastReceiver screenReceiver = new screenStateReceiver(this);
	BroadcastReceiver remoteWipeReceiver = new SearchMailWipeReceiver(this);

	/**
	 * Passed to SyncHelper.provision during a pending refresh; searchHandler receives what 16
	 * before the server search and what 0 or 1 with the outcome.
	 */
	Handler syncHandler = new SearchProgressHandler(this);
	
	Handler searchHandler = new SearchMailHandler(this);

	/**
	 * One listener serves both date pickers, dialog ids 1 and 2.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
		new DateSetListener(this);

	static void noOp() {
	}

	/** Logs a step of the search screen. */
	static void debug(final String message) {
		Log.d("SearchMail", message);
	}

	/**
	* Marks the folders to be synchronized before the next search
	*/
	static void requestFolderRefresh(SearchMail mail) {
		mail.refreshPending = true;
	}

	/**
	* Formats a compact timestamp (yyyyMMddTHHmmss...) as ISO 8601 with milliseconds
	*/
	private static String toIsoTimestamp(String rawTimestamp) {
		// The input needs at least 15 characters or substring throws. Characters 0-3 give the
		// year, 4-5 the month, and 6-10 copy the day, the T and the hour as one piece, so
		// yyyyMMddTHHmmss becomes yyyy-MM-ddTHH:mm:ss.000Z.
		StringBuffer timestampBuffer = new StringBuffer();
		timestampBuffer.append(rawTimestamp.substring(0, 4));
		timestampBuffer.append("-");
		timestampBuffer.append(rawTimestamp.substring(4, 6));
		timestampBuffer.append("-");
		timestampBuffer.append(rawTimestamp.substring(6, 11));
		timestampBuffer.append(":");
		timestampBuffer.append(rawTimestamp.substring(11, 13));
		timestampBuffer.append(":");
		timestampBuffer.append(rawTimestamp.substring(13, 15));
		timestampBuffer.append(".000Z");
		return timestampBuffer.toString();
	}

	/////////////////////////////////////////////////////////////
	// Methods
	/////////////////////////////////////
	/**
	* Allows to start a search
	*/
	final void startSearch(){
		EASSync.suppressAlerts = false;
		// The progress screen uses request code 3, which runSearch passes to finishActivity to
		// close it once the outcome is known.
		Intent progressIntent = new Intent(this, ProgressView.class);
        progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.retrieving_search_results));
        startActivityForResult(progressIntent, 3);
		Thread sc = new SearchThread(this); 
		sc.start();
	}

	/**
	* Applies filters of start and end dates at search facility
	*/
	final void applyDateFilters(){
		// Each end is written as yyyyMMdd plus a fixed time, converted by ConfigManager into plain
		// and local millis, formatted back into compact strings, and the plain one is then turned
		// into ISO form for the server.
		StringBuffer stringBuffStart = new StringBuffer();
		StringBuffer stringBuffEnd = new StringBuffer();

		if (startDatePending) {
			startDatePending = false;
			Calendar calendarStart = new GregorianCalendar();
			calendarStart.set(Calendar.YEAR, startYear);
			calendarStart.set(Calendar.MONTH, startMonth);
			calendarStart.set(Calendar.DAY_OF_MONTH, startDay);
			java.text.DateFormat dfStart = android.text.format.DateFormat
					.getDateFormat(this);
			java.util.Date startDate = calendarStart.getTime();
			startDateEdit.setText(dfStart.format(startDate));

			stringBuffStart.append(startYear);
			// Padding keeps fixed widths: startMonth 2 becomes 03 and startDay 7 becomes 07, so
			// the string reads year, 0307, T000000Z.
			if ((startMonth + 1) < 10) {
				stringBuffStart.append("0");
			}
			stringBuffStart.append(startMonth + 1);
			if (startDay < 10) {
				stringBuffStart.append("0");
			}
			stringBuffStart.append(startDay);
			// Midnight, so mail from the whole start day falls inside the range.
			stringBuffStart.append("T000000Z");

			long firstStartDate = ConfigManager.getInstance(this.appContext).toMillis(
					stringBuffStart.toString());
			long secondaryStartDate = ConfigManager.getInstance(this.appContext).toLocalMillis(
					stringBuffStart.toString());
			startTimestamp = ConfigManager.getInstance(this.appContext)
					.formatTimestamp(firstStartDate, true);
			startDateLocal = ConfigManager.getInstance(this.appContext).formatTimestamp(
					secondaryStartDate, true);
			// The compact form is kept before ISO conversion because validateAndSearch compares
			// start and end from these strings.
			startRawDate = startTimestamp;
			startTimestamp = toIsoTimestamp(startTimestamp);
			long newDate = ConfigManager.getInstance(this.appContext).toMillis(
					stringBuffEnd.toString());

		} else if (endDatePending) {
			endDatePending = false;
			Calendar calendarEnd = new GregorianCalendar();
			calendarEnd.set(Calendar.YEAR, endYear);
			calendarEnd.set(Calendar.MONTH, endMonth);
			calendarEnd.set(Calendar.DAY_OF_MONTH, endDay);
			java.text.DateFormat dfEnd = android.text.format.DateFormat
					.getDateFormat(this);
			java.util.Date date = calendarEnd.getTime();
			endDateEdit.setText(dfEnd.format(date));

			stringBuffEnd.append(endYear);
			if ((endMonth + 1) < 10) {
				stringBuffEnd.append("0");
			}
			stringBuffEnd.append(endMonth + 1);
			if (endDay < 10) {
				stringBuffEnd.append("0");
			}
			stringBuffEnd.append(endDay);
			// 23:59:00, the last minute of the end day, so the whole end day is covered.
			stringBuffEnd.append("T235900Z");

			long firstEndDate = ConfigManager.getInstance(this.appContext).toMillis(
					stringBuffEnd.toString());
			long secondaryEndDate = ConfigManager.getInstance(this.appContext).toLocalMillis(
					stringBuffEnd.toString());
			endTimestamp = ConfigManager.getInstance(this.appContext).formatTimestamp(firstEndDate,
					true);
			endDateLocal = ConfigManager.getInstance(this.appContext).formatTimestamp(secondaryEndDate,
					true);
			endRawDate = endTimestamp;
			endTimestamp = toIsoTimestamp(endTimestamp);

		} else if (!startDatePending && !endDatePending) {

			Calendar calendarStart = new GregorianCalendar();
			calendarStart.set(Calendar.YEAR, startYear);
			calendarStart.set(Calendar.MONTH, startMonth);
			calendarStart.set(Calendar.DAY_OF_MONTH, startDay);
			java.text.DateFormat dfStart = android.text.format.DateFormat
					.getDateFormat(this);
			java.util.Date startDate = calendarStart.getTime();
			startDateEdit.setText(dfStart.format(startDate));

			stringBuffStart.append(startYear);
			if ((startMonth + 1) < 10) {
				stringBuffStart.append("0");
			}
			stringBuffStart.append(startMonth + 1);
			if (startDay < 10) {
				stringBuffStart.append("0");
			}
			stringBuffStart.append(startDay);
			stringBuffStart.append("T000000Z");

			long firstStartDate = ConfigManager.getInstance(this.appContext).toMillis(
					stringBuffStart.toString());
			long secondaryStartDate = ConfigManager.getInstance(this.appContext).toLocalMillis(
					stringBuffStart.toString());
			startTimestamp = ConfigManager.getInstance(this.appContext)
					.formatTimestamp(firstStartDate, true);
			startDateLocal = ConfigManager.getInstance(this.appContext).formatTimestamp(
					secondaryStartDate, true);
			startRawDate = startTimestamp;
			startTimestamp = toIsoTimestamp(startTimestamp);
			long newDate = ConfigManager.getInstance(this.appContext).toMillis(
					stringBuffEnd.toString());
			// The same Calendar is cleared and reused for the end day; after clear() only year,
			// month and day are set, so the time fields start from zero.
			calendarStart.clear();

			calendarStart.set(Calendar.YEAR, endYear);
			calendarStart.set(Calendar.MONTH, endMonth);
			calendarStart.set(Calendar.DAY_OF_MONTH, endDay);
			java.text.DateFormat dfEnd = android.text.format.DateFormat
					.getDateFormat(this);
			java.util.Date endDate = calendarStart.getTime();
			endDateEdit.setText(dfEnd.format(endDate));

			stringBuffEnd.append(endYear);
			if ((endMonth + 1) < 10) {
				stringBuffEnd.append("0");
			}
			stringBuffEnd.append(endMonth + 1);
			if (endDay < 10) {
				stringBuffEnd.append("0");
			}
			stringBuffEnd.append(endDay);
			stringBuffEnd.append("T235900Z");

			long firstEndDate = ConfigManager.getInstance(this.appContext).toMillis(
					stringBuffEnd.toString());
			long secondaryEndDate = ConfigManager.getInstance(this.appContext).toLocalMillis(
					stringBuffEnd.toString());
			endTimestamp = ConfigManager.getInstance(this.appContext).formatTimestamp(firstEndDate,
					true);
			endDateLocal = ConfigManager.getInstance(this.appContext).formatTimestamp(secondaryEndDate,
					true);
			endRawDate = endTimestamp;
			endTimestamp = toIsoTimestamp(endTimestamp);
		}
	}

	/**
	* Allows to load the folders list 
	*/
	private void loadFolders() {
		EmailDatabase emailDB = null;
		Cursor folderCursor = null;
		int folderIndex = 0;

		// Both arrays are sized to the row count before the loop. The folder whose trimmed name
		// equals the folder field, ignoring case, becomes selected; if none matches, the indexes
		// keep their previous values, which start at 0. An exception is printed and can leave the
		// arrays partly filled.
		emailDB = new EmailDatabase(this.appContext);
		try {

			folderCursor = emailDB.selectAll("DB_EAS_FOLDERS"
				+ HashUtil.currentKeyHash());
			folderServerIds = new String[folderCursor.getCount()];
			folderNames = new String[folderCursor.getCount()];
 
			if (folderCursor.moveToFirst()) {
				do {
					int folderColumnIndex = folderCursor.getColumnIndexOrThrow(
										"FOLDER_NAME");
			
					folderNames[folderIndex] = folderCursor.getString(
													folderColumnIndex);
				
					// If two rows match, the later one wins, since each match overwrites both
					// indexes.
					if(folderNames[folderIndex].trim().equalsIgnoreCase(folderEdit.getText().toString().trim())) {
						selectedFolderIndex = folderIndex;
						dialogCheckedIndex = folderIndex;
					}
					folderColumnIndex = folderCursor.getColumnIndexOrThrow(
											"SERVERID");
					folderServerIds[folderIndex++] = folderCursor.getString(
														folderColumnIndex);
				} while (folderCursor.moveToNext());
			}
			folderCursor.close();
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			emailDB.close();
		}
	}

	/**
	* Checks the search fields and starts the search when they are valid
	*/
	static void validateAndSearch(SearchMail mail) {
		ConfigManager.getInstance(appContext).toLocalMillis(mail.startDateLocal);
		ConfigManager.getInstance(appContext).toLocalMillis(mail.endDateLocal);
		// The comparison below uses local millis of the compact strings kept by applyDateFilters.
		long startMillis = ConfigManager.getInstance(appContext).toLocalMillis(mail.startRawDate);
		long endMillis = ConfigManager.getInstance(appContext).toLocalMillis(mail.endRawDate);
		searchSubject = mail.subjectEdit.getText().toString().trim();
		startDateText = mail.startDateEdit.getText().toString().trim();
		endDateText = mail.endDateEdit.getText().toString().trim();
		folderNameText = mail.folderEdit.getText().toString().trim();
		// The subject needs at least 3 characters after trimming. The other checks run in order
		// start day, end day, folder, range, and only the first one that fails shows an alert and
		// moves focus.
		if (searchSubject.length() != 0 && searchSubject.length() >= 3) {
			if (startDateText.length() == 0) {
				mail.showAlert(mail.getString(R.string.date_field_empty));
				mail.startDateEdit.requestFocus();
				mail.startDateEdit.requestFocusFromTouch();
			} else if (endDateText.length() == 0) {
				mail.showAlert(mail.getString(R.string.date_field_empty));
				mail.endDateEdit.requestFocus();
				mail.endDateEdit.requestFocusFromTouch();
			} else if (folderNameText.length() == 0) {
				mail.showAlert(mail.getString(R.string.specify_folder));
				mail.folderEdit.requestFocus();
			} else if (startMillis > endMillis) {
				mail.showAlert(mail.getString(R.string.oof_duration_warning));
				mail.startDateEdit.requestFocus();
				mail.startDateEdit.requestFocusFromTouch();
			} else {
				mail.startSearch();
			}
		} else {
			mail.showAlert(mail.getString(R.string.search_indicator_searchmail));
			mail.subjectEdit.requestFocus();
		}
	}

	/**
	* Runs the server search while holding a wake lock and reports the outcome to the search handler
	*/
	static void runSearch(SearchMail mail) {
		// Runs on the SearchThread started by startSearch. Every handled path releases the wake
		// lock and closes the progress screen (request code 3) before posting the outcome. what 0
		// carries "errMsg"; what 1 means results are in SearchMailList.results.
		Message message = new Message();
		Bundle bundle = new Bundle();
		// Flag 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen
		// may turn off during the search.
		PowerManager.WakeLock lock = ((PowerManager) mail.getSystemService("power"))
				.newWakeLock(1, "MailSync Tag");
		lock.acquire();
		try {
			// Provisioning happens only after requestFolderRefresh; a SyncException from any
			// SyncHelper call in this block goes to the catch and is reported as what 0.
			if (mail.refreshPending) {
				mail.refreshPending = false;
				SyncHelper.initialize(mail.application, EmailExpList.account.getAccountId());
				SyncHelper.provision(EmailExpList.account, mail.syncHandler);
			}
			// Checked after the optional provisioning, so a wipe flag set by then is reported
			// instead of running a search.
			if (PolicyManager.deviceWiped) {
				lock.release();
				mail.finishActivity(3);
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				mail.searchHandler.sendMessage(message);
			} else {
				// Guards the index against the arrays, which stay null or short if loadFolders
				// failed.
				if (mail.folderNames != null && mail.selectedFolderIndex < mail.folderNames.length) {
					selectedFolderName = mail.folderNames[mail.selectedFolderIndex];
				}
				String debugText = "cbSearchSubfolder.isChecked(): " + mail.subfolderCheck.isChecked();
				SearchMailList.results = null;
				mail.searchHandler.sendEmptyMessage(16);
				SyncHelper.initialize(mail.application, EmailExpList.account.getAccountId());
				// When the index is out of range, found is null and no server call is made; the
				// outcome is still posted as what 1.
				Vector found = mail.folderServerIds == null
						|| mail.selectedFolderIndex >= mail.folderServerIds.length ? null
						: SyncHelper.searchMail(mail.application.getApplicationContext(),
						EmailExpList.account, mail.folderServerIds[mail.selectedFolderIndex],
						mail.startTimestamp, mail.endTimestamp, searchSubject, mail.subfolderCheck.isChecked());
				// No match leaves the results null, which the handler reports as "no mail".
				SearchMailList.results = found == null || found.isEmpty() ? null
						: (MailItem[]) found.toArray(new MailItem[found.size()]);
				lock.release();
				mail.finishActivity(3);
				message.setData(bundle);
				message.what = 1;
				mail.searchHandler.sendMessage(message);
			}
		} catch (SyncException e) {
			lock.release();
			mail.finishActivity(3);
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			mail.searchHandler.sendMessage(message);
		} finally {
			// Releases only when still held, covering exceptions other than SyncException that
			// leave the block before a release; releasing a lock that is no longer held would
			// throw.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}

	/**
	* Allows to display an alert
	*/
	final void showAlert(final String alertLabel){
		// Single OK button with an empty listener; the dialog closes itself on the click.
		new AlertDialog.Builder(this).setTitle(R.string.search_mail_dialog)
		.setIcon(android.R.drawable.ic_dialog_alert).setMessage(alertLabel).setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
	}

	/////////////////////////////////////////////////////////////
	// Methods
	/////////////////////////////////////
	/**
	* Called when a started activity returns; closes this screen if the device was wiped
	*/
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		try {
			// Any returning child, such as the progress screen (3) or PIN entry (25), clears the
			// paused flag; this runs before onResume, so the PIN check there is skipped.
			// Exceptions here are swallowed.
			EASSync.paused = false;
			if (PolicyManager.deviceWiped) {
				unregisterReceiver(screenReceiver);
				finish(); 
			}
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		// Static, so the static methods and later ConfigManager calls use this instance's context.
		this.appContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = getApplication();
		setContentView(R.layout.searchmail);

		subjectEdit = (EditText) findViewById(R.id.txtSearchMailSubject);
		subjectEdit.setHint(R.string.warning_enter_min_chars);
		startDateEdit = (EditText) findViewById(R.id.txtSearchMailStartDate);
		endDateEdit = (EditText) findViewById(R.id.txtSearchMailEndDate);
		goButton = (Button) findViewById(R.id.btnGoSearchMail);
		clearButton = (Button) findViewById(R.id.btnClearSearchMail);
		folderEdit = (EditText) findViewById(R.id.txtSearchMailSearchInSubfolder);
		subfolderCheck = (CheckBox) findViewById(R.id.chkBoxSearchSubfolder);

		startDateEdit
			.setOnClickListener(new StartDateClickListener(this));

		endDateEdit.setOnClickListener(new EndDateClickListener(this));

		Calendar c = Calendar.getInstance();
		StringBuffer stringBuff = new StringBuffer();
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH);
		startDay = c.get(Calendar.DAY_OF_MONTH);
		endYear = c.get(Calendar.YEAR);
		endMonth = c.get(Calendar.MONTH);
		endDay = c.get(Calendar.DAY_OF_MONTH);

		// Month and day are not padded here; month index 2, day 7 gives 3-7- followed by the year
		// and a space.
		dateLabel = new StringBuilder().append(startMonth + 1).append("-")
		.append(startDay).append("-").append(startYear).append(" ");

		stringBuff.append(startYear);
		if ((startMonth + 1) < 10) {
			stringBuff.append("0");
		}
		stringBuff.append(startMonth + 1);
		if (startDay < 10) {
			stringBuff.append("0");
		}
		stringBuff.append(startDay);
		stringBuff.append("T000000Z");

		// Start of today as local millis, built from the same padded string form as the start
		// date.
		todayMillis = ConfigManager.getInstance(this.appContext).toLocalMillis(
				stringBuff.toString());
		todayText = ConfigManager.getInstance(this.appContext).formatTimestamp(todayMillis,
				true);

		// Both pending flags are false here, so both fields show today and both timestamps cover
		// today; loadFolders runs after folderEdit is found because it reads that field.
		applyDateFilters();
		loadFolders();

		goButton.setOnClickListener(new SearchLogClickListener(this));

		clearButton.setOnClickListener(new ResetDatesClickListener(this));

		folderEdit.setOnClickListener(new ShowDialogClickListener(this));

		subfolderCheck.setOnClickListener(new FocusClickListener(this));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int dialogType) {
		AlertDialog dialog = null;

		// Dialogs are created once per id and then reused, so onPrepareDialog resets the pickers
		// each time they reopen. Id 0 reloads the folders so the list and checked index follow the
		// current field; any other unknown id returns null.
		switch (dialogType) {
			case 0:
				loadFolders();
				final CharSequence[] foldersList = folderNames;
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                	.setTitle(R.string.search_folder_dailog_label)
					.setSingleChoiceItems(foldersList, dialogCheckedIndex,
						new FolderSelectListener(this))
					.setPositiveButton(R.string.ok_button,
						new FolderConfirmListener(this))
					.setNegativeButton(R.string.cancel_button,
						new SearchMailFolderCancelListener(this));
				dialog = dialogBuilder.create();
				break;
			case 1:
				dialog = new DatePickerDialog(this, this.dateSetListener,
						this.startYear, this.startMonth, this.startDay);
				break;
			case 2:
				dialog = new DatePickerDialog(this, this.dateSetListener,
						this.endYear, this.endMonth, this.endDay);
				break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The reminder flag is cleared only when destruction did not follow a finishing pause.
		if (!wasFinishing) {
			AppState.reminderActive = false;
		}
		
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back is pressed: stop listening for screen events
                try {
             		unregisterReceiver(screenReceiver);
                } catch (Exception e) {
                }
				break;
		}
		// Returns the framework's handling, so Back still closes the screen after the receiver is
		// dropped.
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
 	protected void onPause() {
 		super.onPause();
 		wasFinishing = this.isFinishing();
 		EASSync.paused = true;
 		// Records the current wall-clock time in millis for the inactivity check in onResume.
 		Calendar c = Calendar.getInstance();
 		Date now = c.getTime();
 		c.setTime(now);
 		pausedAtMillis = c.getTimeInMillis();
 	}
 
 	/* (non-Javadoc)
 	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
 	 */
 	@Override
 	protected void onPrepareDialog(int id, Dialog dialog) {
 		super.onPrepareDialog(id, dialog);
 		switch (id) {
 			case 1:
 				dialog.setTitle(R.string.label_date);
 				((DatePickerDialog) dialog).updateDate(this.startYear,
 						this.startMonth,this.startDay);
 				break;
 			case 2:
 				dialog.setTitle(R.string.label_date);
 				((DatePickerDialog) dialog).updateDate(this.endYear, this.endMonth,
 						this.endDay);
 				break;
 		}
 	}
  
	/**
	* Called when the activity is starting, verify if the user is still logged
	*/
 	@Override
 	protected void onResume() {
 		super.onResume();
 		// Receivers are registered on every resume and unregistered in onStop, keeping them paired
 		// with the screen being visible.
 		registerReceiver(remoteWipeReceiver, 
 			new IntentFilter("com.galmeren.eas.remotewipe"));
 		IntentFilter screenOnFilter = 
 			new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver, screenOnFilter);
		IntentFilter screenOffFilter = 
			new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(screenReceiver, screenOffFilter);
		// paused is set by onPause and cleared by onCreate and onActivityResult, so the PIN check
		// runs only after a pause that was not ended by a returning child activity.
		if (EASSync.paused) {
			EASSync.paused = false;
			long actualStateMillis;
			AccountDatabase accountDB = new AccountDatabase(this);
			Cursor accountCursor = null;
			try {
				accountCursor = accountDB.getAccounts("DB_EAS_ACCOUNT"
						+ HashUtil.currentKeyHash());
				accountCursor.moveToFirst();
				int columnIndex = accountCursor.getColumnIndexOrThrow(
						"LAST_LOGIN");
				String lastLogin = accountCursor.getString(columnIndex);
				columnIndex = accountCursor
						.getColumnIndexOrThrow("REMEMBER_PIN");
				int rememberPin = accountCursor.getInt(columnIndex);
				columnIndex = accountCursor
						.getColumnIndexOrThrow("INACTIVE_TIME");
				int inactiveTime = accountCursor.getInt(columnIndex);
				String serverType;
				columnIndex = accountCursor
						.getColumnIndexOrThrow("SERVER_TYPE");
				serverType = accountCursor.getString(columnIndex);
				// A positive INACTIVE_TIME counts minutes for server type 2.5 and seconds
				// otherwise; else REMEMBER_PIN 1, 3 or 5 counts minutes. Example: INACTIVE_TIME 5
				// gives 300000 ms with 2.5 and 5000 ms otherwise; REMEMBER_PIN 3 gives 180000 ms.
				if (inactiveTime > 0) {
					if (serverType.equals("2.5")) {
						actualStateMillis = 60 * inactiveTime * 1000; 
					} else {
						actualStateMillis = inactiveTime * 1000;
					}
				} else if ((rememberPin == 1) || (rememberPin == 3) || 
						(rememberPin == 5)) {
					actualStateMillis = 60 * rememberPin * 1000;   
				} else {
					actualStateMillis = 0;
				}

				accountCursor.close();
				Calendar c = Calendar.getInstance();

				long currentMillis = c.getTimeInMillis();
				long elapsedMillis = currentMillis - pausedAtMillis;
				if (resumeCheckPending) {
					resumeCheckPending = false;
					// Since && binds tighter than ||, this asks for a PIN when INACTIVE_TIME is
					// positive and the pause reached the timeout, or when INACTIVE_TIME is -1,
					// REMEMBER_PIN is 1, 3 or 5 and the pause reached the timeout.
					if ((inactiveTime > 0) 
						&& 
						(elapsedMillis >= actualStateMillis) 
						|| 
						((inactiveTime == -1) 
						&& 
						(elapsedMillis >= actualStateMillis) 
						&&
						((rememberPin == 1) || (rememberPin == 3) || 
						(rememberPin == 5)))) {  
                		// Marks the PIN as required, sets the wipe state to 3 only when it is
                		// still -1, and opens PausePinEntry with request code 25.
                		EASSync.pinRequired = true;
						if (EASSync.deviceWipeState == -1) {
							EASSync.deviceWipeState = 3;
						}
						EASSync.devicePasswordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						this.startActivityForResult(intent, 25);
					} 
				} else {
					// REMEMBER_PIN 0 always asks; 24 asks when LAST_LOGIN differs from today's day
					// of month; 1, 3 or 5 ask once the pause reaches the timeout. Example:
					// REMEMBER_PIN 3 and a four-minute pause give 240000 >= 180000, so the PIN
					// screen opens.
					if ((rememberPin == 0)
						|| ((rememberPin == 24) 
							&& 
							(!lastLogin.equals(String.valueOf(c.get(
								Calendar.DAY_OF_MONTH))))) 
						|| ((elapsedMillis >= actualStateMillis)
							&&
							((rememberPin == 1) || (rememberPin == 3) || 
							(rememberPin == 5)))) {
                		EASSync.pinRequired = true;
						if (EASSync.deviceWipeState == -1) {
							EASSync.deviceWipeState = 3;
						}
						EASSync.devicePasswordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						this.startActivityForResult(intent, 25);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (accountCursor != null) {
					accountCursor.close();
				}
				accountDB.close();
			}
		}
 	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Each unregister has its own try/catch, so a failure on the first does not skip the
			// second.
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}

}
