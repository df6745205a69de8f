package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;

/**
 * Details of one event in a WebView whose mail, web and phone links open the compose, browser and
 * dialler screens. Its menu edits the event, or deletes it (a meeting is cancelled or declined and
 * synced at once). Extras: SELECTED_SERVERID or SEARCH_SERVERID, and EMAIL (the account).
 */
public class CalendarDayEventView extends Activity {
	static Context appContext;
	Context context;
	/** The event's account; a sync uses it. */
	Account account;
	String emailAccount;
	/** Its item id is the event's server id. */
	MailItem calendarItem = new MailItem();
	/** As the day view's actionType: 0 plain delete, 3 cancel or 6 decline of a meeting. */
	int editMode;
	boolean errorOccurred;
	/** A provisioning error asks for provisioning before the next sync. */
	boolean provisionRequired;
	/** Set while the screen is off: a provisioning error then provisions without asking. */
	boolean screenOff;
	/** The next sync provisions first. */
	boolean syncPending;
	boolean syncing;
	boolean initPending;
	/** Gets the sync results. */
	Handler uiHandler = new DayEventHandler(this);
	Handler handler = uiHandler;
	BroadcastReceiver finishReceiver = new DayEventFinishReceiver(this);
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	private CalendarEvent event;

	/** Debug trace hook; it records nothing. */
	static void doLog() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		Intent intent = getIntent();
		emailAccount = intent.getStringExtra("EMAIL") != null ? intent.getStringExtra("EMAIL") : HashUtil.defaultKey;
		String serverId = intent.getStringExtra("SELECTED_SERVERID") != null ? intent.getStringExtra("SELECTED_SERVERID")
				: intent.getStringExtra("SEARCH_SERVERID");
		event = loadEvent(serverId);
		if (event == null) {
			Toast.makeText(this, R.string.event_not_present, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		calendarItem.setId(event.getServerId());
		editMode = event.getMeetingStatus().equals("1") ? 3 : event.getMeetingStatus().equals("3") ? 6 : 0;

		WebView webView = new WebView(this);
		webView.setWebViewClient(new CalendarDayWebViewClient(this));
		webView.loadDataWithBaseURL(null, details(), "text/html", "utf-8", null);
		setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.calevent_edit);
		menu.add(0, 2, 0, editMode == 3 ? R.string.menu_cancel_meeting : editMode == 6 ? R.string.menu_decline
				: R.string.menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent edit = new Intent(this, CalendarEventAddEdit.class);
			edit.putExtra("SELECTED_SERVERID", event.getServerId());
			edit.putExtra("EMAIL", emailAccount);
			startActivityForResult(edit, 1);
		} else {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(editMode == 3 ? R.string.cancel_event_confirm : editMode == 6 ? R.string.decline_event_confirm
							: R.string.delete_event_confirm)
					.setPositiveButton(R.string.ok_button, new EventDeleteConfirmListener(this))
					.setNegativeButton(R.string.cancel_button, new EventCancelListener(this)).create().show();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// an edited event: the day view reloads
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/** Takes the event out of the account's calendar and logs the delete for the next sync. */
	void deleteEvent() {
		CalendarDatabase db = new CalendarDatabase(this);
		try {
			AppState.openSession();
			db.insertTempEvent(event, "Delete", true, emailAccount);
			db.deleteMainEvent(event.getServerId(), emailAccount);
			if (event.getRecurType().length() > 0)
				db.deleteExceptionEvent(event.getServerId(), emailAccount);
			if (event.getReminder().length() > 0)
				CalendarReminderManager.getInstance(this).cancelReminder(event.getServerId(), emailAccount);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			AppState.closeSession();
		}
	}

	/** A cancelled or declined meeting: deleted, then synced at once (DayEventSyncThread). */
	static void confirmDelete(CalendarDayEventView view) {
		view.deleteEvent();
		view.startSync();
	}

	/** Syncs again, provisioning first (after a provisioning error). */
	void handleProvisioning() {
		syncPending = provisionRequired;
		provisionRequired = false;
		startSync();
	}

	/** Asks whether to provision and sync again. */
	void askProvisioning(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.title_calendar_sync).setMessage(message)
				.setPositiveButton(R.string.ok_button, new EventConfirmListener(this))
				.setNegativeButton(R.string.cancel_button, new EventDismissListener(this)).create().show();
	}

	void showMessage(String message, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button, new EventCancelListener(this)).create().show();
	}

	private void startSync() {
		if (account == null)
			account = loadAccount();
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(progress, 2);
		new DayEventSyncThread(this).start();
	}

	/** The main row of the event, null when there is none. */
	private CalendarEvent loadEvent(String serverId) {
		CalendarDatabase db = new CalendarDatabase(this);
		try {
			AppState.openSession();
			Cursor c = db.queryByColumn("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(emailAccount), "SERVERID", serverId);
			try {
				if (!c.moveToFirst())
					return null;
				CalendarEvent e = new CalendarEvent();
				e.setServerId(serverId);
				e.setTitle(column(c, "TITLE"));
				e.setStartTime(column(c, "STARTTIME"));
				e.setEndTime(column(c, "ENDTIME"));
				e.setAllDay(column(c, "ALL_DAY"));
				e.setMeetingStatus(column(c, "MEETING_STATUS"));
				e.setRecurType(column(c, "RECUR_TYPE"));
				e.setReminder(column(c, "REMINDER"));
				e.setLocation(AppState.decode(column(c, "LOCATION")));
				e.setOrganizerName(AppState.decode(column(c, "ORGANIZER_NAME")));
				e.setOrganizerEmail(AppState.decode(column(c, "ORGANIZER_EMAIL")));
				e.setAttendees(AppState.decode(column(c, "ATTENDEES")));
				e.setNotes(AppState.decode(column(c, "NOTES")));
				return e;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.close();
			AppState.closeSession();
		}
	}

	/** The account row of emailAccount. */
	private Account loadAccount() {
		Account a = new Account();
		a.setEmail(emailAccount);
		AccountDatabase db = new AccountDatabase(this);
		try {
			Cursor c = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.hashOf(emailAccount));
			if (c.moveToFirst()) {
				a.setServerName(column(c, "SERVER_NAME"));
				a.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
				a.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
				a.setUsername(column(c, "USERNAME"));
				a.setPassword(column(c, "PASSWORD"));
				a.setDomain(column(c, "DOMAIN"));
				a.setServerType(column(c, "SERVER_TYPE"));
				a.setPolicy(column(c, "POLICY"));
				a.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			}
			c.close();
		} finally {
			db.close();
		}
		return a;
	}

	private static String column(Cursor c, String name) {
		int i = c.getColumnIndex(name);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	/** The page: title, times, place, organizer, attendees and notes, with their addresses as links. */
	private String details() {
		ConfigManager config = ConfigManager.getInstance(this);
		boolean allDay = event.getAllDay().equals("1");
		StringBuilder html = new StringBuilder("<html><body><h3>")
				.append(TextUtils.htmlEncode(event.getTitle().length() > 0 ? event.getTitle() : "No Title")).append("</h3><p>")
				.append(config.formatDate(event.getStartTime(), !allDay)).append(" - ")
				.append(config.formatDate(event.getEndTime(), !allDay)).append("</p>")
				.append(links(event.getLocation()));
		if (event.getOrganizerEmail().length() > 0)
			html.append("<p><a href=\"mailto:").append(TextUtils.htmlEncode(event.getOrganizerEmail())).append("\">")
					.append(TextUtils.htmlEncode(event.getOrganizerName().length() > 0 ? event.getOrganizerName()
							: event.getOrganizerEmail())).append("</a></p>");
		return html.append(links(event.getAttendees())).append(links(event.getNotes())).append("</body></html>").toString();
	}

	/** The text as HTML with its web addresses, mail addresses and phone numbers as links. */
	private static String links(String text) {
		SpannableString spannable = new SpannableString(text);
		Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		return Html.toHtml(spannable);
	}
}
