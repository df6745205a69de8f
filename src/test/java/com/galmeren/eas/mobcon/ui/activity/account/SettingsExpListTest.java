/*
 * Tests the screens of the settings hub and nearby menu entries, each reached through
 * SettingsFixture helpers with a saved account, and checks the columns, tables and static fields
 * they write. Most tests click a hub item by its label, act on the dialog or activity it opens,
 * and read the stored value back with setting, cell or count. Tests whose screens talk to the
 * server wait with await, since the replies arrive later. pick sets the out of office date and
 * time fields through their picker dialogs.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.mobcon.ui.activity.contact.SearchGAL;
import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings hub and its screens, reached from the main menu with a saved account on the server stand-in. */
public class SettingsExpListTest extends SettingsFixture {

	@Test
	public void whatToSyncStoresTheChosenCollectionsForPush() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "What to sync");
		final AlertDialog what = dialog();
		// Android prepares a dialog once its views exist; Robolectric before it creates them
		hub.onPrepareDialog(2, what);
		// All 5 collections start checked; after item 0 is clicked and OK pressed, the hub warns
		// select_one_collection and COLLECTION keeps the stored value.
		assertEquals(5, what.getListView().getCheckedItemCount());
		shadowOf(what.getListView()).performItemClick(0);
		ok(what);
		assertEquals(hub.getString(R.string.select_one_collection), shadowOf(dialog()).getMessage());
		assertEquals(TestAccount.COLLECTIONS, setting("COLLECTION"));
		// The neutral button of the warning leads back to the same What to sync dialog.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertSame(what, dialog());
		shadowOf(what.getListView()).performItemClick(1);
		shadowOf(what.getListView()).performItemClick(3);
		ok(what);
		// With items 1 and 3 clicked, the stored value and PingService.collectionTypes both become
		// EMAIL,CALENDAR.
		assertEquals("EMAIL,CALENDAR", setting("COLLECTION"));
		assertEquals("EMAIL,CALENDAR", PingService.collectionTypes);
	}

	@Test
	public void contactFiltersAndEmailThemeAreStored() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Contacts");
		// Item 1 of each list dialog is stored as "1".
		shadowOf(dialog().getListView()).performItemClick(1);
		ok(dialog());
		click(hub, "Email theme");
		shadowOf(dialog().getListView()).performItemClick(1);
		ok(dialog());
		assertEquals("1", setting("CONTACT_FILTERS"));
		assertEquals("1", setting("EMAIL_THEME"));
	}

	/** The Inbox resync reaches the server, which asks for provisioning the client can't finish. */
	@Test
	public void emailPreferencesStoreTheFilterAndResyncMail() throws Exception {
		final EmailDatabase mails = new EmailDatabase(RuntimeEnvironment.getApplication());
		mails.insertValues("DB_EAS_EMAIL" + HashUtil.currentKeyHash(), new String[] { "MAILID", "sSUBJECT" }, new String[] { "1", "Old" });
		mails.close();
		final SettingsExpList hub = settings();
		click(hub, "Email preferences");
		final Activity prefs = next(hub);
		// Filter 4 is stored as "4", and the Inbox mail is deleted for the resync.
		view(prefs, "rbEmailFilter4").performClick();
		view(prefs, "btnEmailPrefSave").performClick();
		// Opens what the save started, so the resync reaches the server.
		next(prefs);
		assertEquals("4", setting("EMAIL_FILTERS"));
		// Polls for the provisioning dialog, which appears only after the server replies.
		await(() -> dialog() != null && "Device Provisioning required".equals(shadowOf(dialog()).getMessage()));
		assertEquals(0, count("DB_EAS_EMAIL" + HashUtil.currentKeyHash(), null, null));
	}

	@Test
	public void newMailAlertsStoreVibrateAndTone() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "New mail alerts");
		final Activity alerts = next(hub);
		view(alerts, "ChckEmNmailVibrate").performClick();
		view(alerts, "btnNewMailTone").performClick();
		// The ringtone picker's result is delivered by hand, and its URI string is what gets
		// stored.
		final Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(alerts).receiveResult(shadowOf(alerts).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		view(alerts, "btnNewMailSave").performClick();
		assertEquals("1", setting("MAIL_ALERT_VIBRATE"));
		assertEquals(tone.toString(), setting("MAIL_ALERT_TONE"));
	}

	@Test
	public void emailFiltersTakeAddressesPickedInTheDirectory() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Email filters");
		final Activity filters = next(hub);
		// The typed address and the one SearchGAL returns in ADD_TO are stored joined with a
		// comma.
		type(filters, "txtEmailFilters", "bob@example.test");
		view(filters, "btnEmailFiltersSearch").performClick();
		final Intent search = shadowOf(filters).getNextStartedActivity();
		assertEquals(SearchGAL.class.getName(), search.getComponent().getClassName());
		shadowOf(filters).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("ADD_TO", "carol@example.test"));
		view(filters, "btnEmailFiltersSave").performClick();
		assertEquals("bob@example.test,carol@example.test", setting("EMAIL_ALERT_FILTERS"));
	}

	@Test
	public void quickMessagesAreAddedEditedAndDeleted() throws Exception {
		// Menu entry 6 opens the quick message list.
		final Activity list = Start.open(menuEntry(6));
		view(list, "btnadd").performClick();
		final Activity add = next(list);
		type(add, "editTxtQuickMsg", "On my way.");
		view(add, "btnQuikMsgOK").performClick();
		back(list, add);
		final ListView rows = (ListView) view(list, "listQuickMessages");
		// The new message is the last row, so its position is the count minus one.
		final int last = rows.getCount() - 1;
		assertEquals("On my way.", Start.texts(rows.getAdapter().getView(last, null, rows)).trim());
		// Laid out first so performItemClick finds row views.
		layout(list);
		rows.performItemClick(null, last, rows.getAdapter().getItemId(last));
		final Activity edit = next(list);
		type(edit, "editTxtQuickMsg", "On my way home.");
		view(edit, "btnQuikMsgOK").performClick();
		back(list, edit);
		assertEquals(1, count("DB_EAS_QUICK_MESSAGES", "QUICK_MESSAGES_NAME", "On my way home."));
		// A long click on the last row and OK delete it, so the table holds last rows; for example
		// 5 rows become 4.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(last, null, rows), last, last + 1);
		ok(dialog());
		assertEquals(0, count("DB_EAS_QUICK_MESSAGES", "QUICK_MESSAGES_NAME", "On my way home."));
		assertEquals(last, count("DB_EAS_QUICK_MESSAGES", null, null));
	}

	/** Added after a delete, a message takes an ID that no row holds: editing it changes only that row. */
	@Test
	public void aQuickMessageAddedAfterADeleteTakesAFreeId() throws Exception {
		Activity list = Start.open(menuEntry(6));
		final int before = count("DB_EAS_QUICK_MESSAGES", null, null);
		// Adds One, Two and Three; after Two it deletes the row at position before, the first
		// added, One.
		for (final String text : new String[] { "One.", "Two.", "Three." }) {
			view(list, "btnadd").performClick();
			final Activity add = next(list);
			type(add, "editTxtQuickMsg", text);
			view(add, "btnQuikMsgOK").performClick();
			back(list, add);
			if (text.equals("Two.")) {
				final ListView rows = (ListView) view(list, "listQuickMessages");
				rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(before, null, rows), before, before + 1);
				ok(dialog());
				// The delete opens the list again, so list now points at the new activity.
				list = next(list);
			}
		}
		final ListView rows = (ListView) view(list, "listQuickMessages");
		layout(list);
		// After the delete, Two sits at position before and Three at before+1, so this click edits
		// Three and leaves Two untouched.
		rows.performItemClick(null, before + 1, rows.getAdapter().getItemId(before + 1));
		final Activity edit = next(list);
		type(edit, "editTxtQuickMsg", "Three, edited.");
		view(edit, "btnQuikMsgOK").performClick();
		assertEquals(1, count("DB_EAS_QUICK_MESSAGES", "QUICK_MESSAGES_NAME", "Two."));
		assertEquals(1, count("DB_EAS_QUICK_MESSAGES", "QUICK_MESSAGES_NAME", "Three, edited."));
	}

	@Test
	public void aQuickMessageIsPickedIntoTheComposeSubject() throws Exception {
		Start.launch();
		final Activity compose = Start.open(new Intent(RuntimeEnvironment.getApplication(), ComposeEmail.class));
		view(compose, "txtComposeSubject").requestFocus();
		shadowOf(compose).clickMenuItem(2);
		final Activity pick = next(compose);
		shadowOf((ListView) view(pick, "listQuickMessages")).performItemClick(1);
		back(compose, pick);
		assertEquals("I am running late.", ((TextView) view(compose, "txtComposeSubject")).getText().toString());
	}

	/** The hub asks the server first: it wants provisioning, which the client can't finish (hidden blanks). */
	@Test
	public void outOfOfficeAsksTheServerFirst() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Out of office");
		next(hub);
		await(() -> dialog() != null && "Device Provisioning required".equals(shadowOf(dialog()).getMessage()));
		// No out of office screen starts while the server refuses.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	/** Out of office as the hub opens it once the server answered: replies, a range ending after its start, save. */
	@Test
	public void outOfOfficeTakesRepliesAndARangeThatEndsAfterItsStart() throws Exception {
		final SettingsExpList hub = settings();
		// Message 1 on syncHandler is what the hub handles once the server has answered, and it
		// starts OutOfOffice.
		hub.syncHandler.sendEmptyMessage(1);
		idle();
		final OutOfOffice office = (OutOfOffice) next(hub);
		view(office, "chkOofEnabled").performClick();
		view(office, "btnOofMessages").performClick();
		final Activity replies = next(office);
		type(replies, "txtOofInternal", "Away till Monday");
		view(replies, "chkOofKnown").performClick();
		view(replies, "btnOofSettingsSave").performClick();
		back(office, replies);
		view(office, "rbOofRange").performClick();
		final Activity range = next(office);
		// An end day before the start day gives oof_duration_warning; moving the end to the 20th
		// lets the range through.
		pick(range, "txtOofStartDate", 2030, 0, 10);
		pick(range, "txtOofStartTime", 9, 0, 0);
		pick(range, "txtOofEndDate", 2030, 0, 9);
		pick(range, "txtOofEndTime", 17, 0, 0);
		view(range, "btnOofPickerOk").performClick();
		assertEquals(range.getString(R.string.oof_duration_warning), shadowOf(dialog()).getMessage());
		pick(range, "txtOofEndDate", 2030, 0, 20);
		view(range, "btnOofPickerOk").performClick();
		back(office, range);
		// After the range screen returns, the office holds state 2, the internal reply,
		// externalKnown "true" and an end after its start.
		assertEquals(2, office.oofState);
		assertEquals("Away till Monday", office.internalMsg);
		assertEquals("true", office.externalKnown);
		assertTrue(office.endDate.compareTo(office.startDate) > 0);
		// Saving opens a progress screen; the send fails and sets retryPending, and cancelling the
		// progress screen starts a retry, which sets it again.
		view(office, "btnOofSave").performClick();
		final Intent progress = shadowOf(office).getNextStartedActivity();
		Start.open(progress);
		await(() -> office.retryPending);
		shadowOf(office).receiveResult(progress, Activity.RESULT_CANCELED, null);
		next(office);
		await(() -> office.retryPending);
	}

	/** Sets a field of the out of office range through its date or time dialog. */
	static void pick(final Activity range, final String field, final int a, final int b, final int c) {
		view(range, field).performClick();
		final Dialog d = ShadowDialog.getLatestDialog();
		// Date dialogs take a, b and c as year, zero-based month and day; time dialogs take a and
		// b as hour and minute.
		if (d instanceof DatePickerDialog)
			((DatePickerDialog) d).updateDate(a, b, c);
		else
			((TimePickerDialog) d).updateTime(a, b);
		// Both picker dialogs are AlertDialogs, so ok can confirm them.
		ok((AlertDialog) d);
	}

	@Test
	public void theTimeZoneIsStored() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Time zone");
		final Activity zones = next(hub);
		// Row 5 is stored as SELECTEDID 5, with OVERRIDE set to 1.
		shadowOf((ListView) view(zones, "listTimeZones")).performItemClick(5);
		ok(dialog());
		assertEquals("5", cell("DB_TIMEZONE", "SELECTEDID"));
		assertEquals("1", cell("DB_TIMEZONE", "OVERRIDE"));
	}

	@Test
	public void helpShowsItsTextsAndItsSupportRowComposesAMail() throws Exception {
		// Menu entry 10 opens help; topic 0 shows acc_setup_help, and item 0 of topic 4's dialog
		// opens a mail composed to the support address.
		final Activity help = Start.open(menuEntry(10));
		final ListView topics = (ListView) view(help, "listHelp");
		shadowOf(topics).performItemClick(0);
		assertEquals(help.getString(R.string.acc_setup_help), shadowOf(dialog()).getMessage());
		shadowOf(topics).performItemClick(4);
		shadowOf(dialog()).clickOnItem(0);
		final Activity compose = next(help);
		assertTrue(compose instanceof ComposeEmail);
		assertEquals("support@company.example", ((TextView) view(compose, "txtComposeTo")).getText().toString());
	}

	@Test
	public void stopAlertsCancelsTheNotifications() throws Exception {
		final SettingsExpList hub = settings();
		final NotificationManager notifications = hub.getSystemService(NotificationManager.class);
		// Posts one notification and sets the flag, so Stop alerts has something to clear.
		notifications.notify(1, new Notification.Builder(hub, "mail").setSmallIcon(android.R.drawable.ic_dialog_email).build());
		AppState.notificationActive = true;
		click(hub, "Stop alerts");
		ok(dialog());
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(AppState.notificationActive);
	}

	@Test
	public void removingTheAccountDropsItsTables() throws Exception {
		final SettingsExpList hub = settings();
		final String table = "DB_EAS_ACCOUNT" + HashUtil.currentKeyHash();
		click(hub, "Remove account");
		ok(dialog());
		// Removal finishes the hub and drops the account table after the confirmation, so both are
		// polled.
		await(hub::isFinishing);
		await(() -> !new EasDatabase(hub).tableExists(table));
	}
}
