/*
 * Tests the sync schedule screens reached from the settings hub: the custom schedule editor, the
 * auto sync wizard for days and hours, restoring the default schedule, and the full resync.
 * Results are read back from the current account's DB_EAS_PERIODIC_SYNC table through schedule,
 * which joins six columns of the row of one SYNC_TYPE. restarts checks that an action makes
 * SyncScheduler load both stored schedules again and gives PingService a START_SYNC start. It
 * clears the static periodicSyncs and the queued service starts first, so only what the action
 * does is seen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sync schedules (custom, wizard, default) and the full resync, from the settings hub. */
public class ScheduledListTest extends SettingsFixture {

	/** START_TIME END_TIME SYNC_DAYS FREQUENCY DAY_SELECTION ISACTIVE of the stored schedule of a type. */
	static String schedule(final String type) {
		// Reads the first row whose SYNC_TYPE equals type; if no row matches, moveToFirst returns
		// false and getString throws.
		final AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication());
		try (Cursor c = db.queryAccounts("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), "SYNC_TYPE", type)) {
			c.moveToFirst();
			// Each value is added with a leading space and the result trimmed, so 7, 19, 62, 0,
			// Week, 1 give "7 19 62 0 Week 1".
			String row = "";
			for (final String column : new String[] { "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "DAY_SELECTION", "ISACTIVE" })
				row += " " + c.getString(c.getColumnIndexOrThrow(column));
			return row.trim();
		} finally {
			// try-with-resources closes the cursor before this finally closes the database.
			db.close();
		}
	}

	/**
	 * Pops started services until none is left, so a later getNextStartedService sees only new
	 * starts.
	 */
	static void dropStartedServices() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
			;
	}

	/** The action starts the scheduler again on the stored schedule (it reloads them) and push. */
	static void restarts(final Runnable action) {
		// Set to null so the length check below proves the action reloaded the schedules.
		SyncScheduler.periodicSyncs = null;
		dropStartedServices();
		action.run();
		// Both stored schedules must be loaded again.
		assertEquals(2, SyncScheduler.periodicSyncs.length);
		// The first service started after the action must be PingService with START_SYNC.
		final Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PingService.class.getName(), ping.getComponent().getClassName());
		assertEquals("START_SYNC", ping.getAction());
	}

	@Test
	public void aCustomScheduleIsSavedUnlessItsWindowsOverlap() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Sync schedule");
		final Activity list = next(hub);
		// Row 0 of the schedule list opens the custom editor.
		shadowOf((ListView) view(list, "listSchedules")).performItemClick(0);
		final Activity custom = next(list);
		view(custom, "Periodiccheck").performClick();
		view(custom, "dpsyncdaysbutton").performClick();
		// Item 1 of the days dialog is chosen and confirmed.
		shadowOf(dialog().getListView()).performItemClick(1);
		ok(dialog());
		// Moving the start time down makes the two windows overlap, so menu item 10 shows
		// alert_overlapping_schedules and PERIODIC_SYNC stays "0".
		view(custom, "btnDecPeriodicStarttime").performClick();
		shadowOf(custom).clickMenuItem(10);
		assertEquals(custom.getString(R.string.alert_overlapping_schedules), shadowOf(dialog()).getMessage());
		assertEquals("0", setting("PERIODIC_SYNC"));
		// Raising the start time again and the frequency once clears the overlap, so the next menu
		// item 10 saves and restarts the scheduler.
		view(custom, "btnIncPeriodicStarttime").performClick();
		view(custom, "btnIncfrequency").performClick();
		restarts(() -> shadowOf(custom).clickMenuItem(10));
		// In column order START_TIME END_TIME SYNC_DAYS FREQUENCY DAY_SELECTION ISACTIVE: push
		// runs 7 to 19 on days 62 with Week, and scheduled sync runs 19 to 7 on days 127 with
		// frequency 120.
		assertEquals("7 19 62 0 Week 1", schedule("DirectPush"));
		assertEquals("19 7 127 120 Every 1", schedule("ScheduleSync"));
		assertEquals("1", setting("PERIODIC_SYNC"));
		assertTrue(custom.isFinishing());
		// The editor finishes and opens the schedule list again.
		assertEquals(ScheduledList.class.getName(), shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWizardSavesCustomDaysAndHours() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Auto sync");
		final Activity wizard = next(hub);
		view(wizard, "rbDpCustom").performClick();
		view(wizard, "btnDpNext").performClick();
		final Activity days = next(wizard);
		// Saving with no day ticked shows select_day.
		view(days, "btnDaysSave").performClick();
		assertEquals(days.getString(R.string.select_day), shadowOf(dialog()).getMessage());
		view(days, "chkDay2").performClick();
		view(days, "chkDay4").performClick();
		view(days, "chkDay6").performClick();
		view(days, "btnDaysSave").performClick();
		// With days 2, 4 and 6 ticked, the result intent carries CUSTOMDAY 42, which back hands to
		// the wizard.
		assertEquals(42, shadowOf(days).getResultIntent().getIntExtra("CUSTOMDAY", 0));
		back(wizard, days);
		final Activity hours = next(wizard);
		view(hours, "btnIncAutosyncStarttime").performClick();
		// Set to null so the check below proves the save reloaded the scheduler.
		SyncScheduler.periodicSyncs = null;
		view(hours, "btnSetAutosyncTimeSetting").performClick();
		assertEquals(2, SyncScheduler.periodicSyncs.length);
		// Push is stored from 1 to 23 on days 42 with Custom, active.
		assertEquals("1 23 42 0 Custom 1", schedule("DirectPush"));
		assertTrue(hours.isFinishing());
	}

	@Test
	public void pushHoursWithoutAStoredScheduleOfferNineToSevenAndSaveThem() throws Exception {
		final AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication());
		// Deletes the DirectPush row so the hours screen has no stored push schedule to show.
		db.deleteByColumnEquals("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), "SYNC_TYPE", "DirectPush");
		db.close();
		final SettingsExpList hub = settings();
		click(hub, "Auto sync");
		final Activity wizard = next(hub);
		view(wizard, "rbDpEvery").performClick();
		view(wizard, "btnDpNext").performClick();
		final Activity hours = next(wizard);
		assertEquals("9 AM", ((TextView) view(hours, "tvAutosyncStarttime")).getText().toString());
		assertEquals("7 PM", ((TextView) view(hours, "tvAutosyncEndtime")).getText().toString());
		view(hours, "btnSetAutosyncTimeSetting").performClick();
		// Saving stores the offered window, 9 to 19 on days 127 with Every, and finishes the
		// screen.
		assertEquals("9 19 127 0 Every 1", schedule("DirectPush"));
		assertTrue(hours.isFinishing());
	}

	@Test
	public void aFrequencyAsLongAsTheWindowIsRefused() throws Exception {
		final SettingsExpList hub = settings();
		click(hub, "Auto sync");
		final Activity wizard = next(hub);
		((TabHost) wizard.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_SYNC");
		view(wizard, "rbSyncEvery").performClick();
		view(wizard, "btnSyncNext").performClick();
		final Activity hours = next(wizard);
		view(hours, "btnIncAutosyncStarttime").performClick();
		view(hours, "btnIncAutosyncEndtime").performClick();
		// After the start and end are raised the frequency shows 1 Hr, as long as the window, so
		// saving is refused with alert_NotValid_Frequency.
		assertEquals("1 Hr", ((TextView) view(hours, "tvFrequency")).getText().toString());
		view(hours, "btnSetAutosyncTimeSetting").performClick();
		assertEquals(hours.getString(R.string.alert_NotValid_Frequency), shadowOf(dialog()).getMessage());
		// The stored ScheduleSync row reads start 23, end 0, frequency 60 and ISACTIVE 0.
		assertEquals("23 0 127 60 Every 0", schedule("ScheduleSync"));
	}

	@Test
	public void restoringTheDefaultScheduleDropsTheCustomRows() throws Exception {
		final AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication());
		// Seeds a custom DirectPush row, 7 to 19 on days 62 with Week, so the list opens with
		// "custom" selected.
		db.insertRow("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), "SYNC_TYPE", "DirectPush",
				new String[] { "START_TIME", "END_TIME", "SYNC_DAYS", "DAY_SELECTION" }, new String[] { "7", "19", "62", "Week" });
		db.close();
		final SettingsExpList hub = settings();
		click(hub, "Sync schedule");
		final ScheduledList list = (ScheduledList) next(hub);
		assertEquals("custom", list.selectedValue);
		// Row 1 asks to restore the default; confirming it restarts the scheduler.
		shadowOf((ListView) view(list, "listSchedules")).performItemClick(1);
		restarts(() -> ok(dialog()));
		// Push becomes 0 to 23 on days 127 with Every, and only two schedule rows remain.
		assertEquals("0 23 127 0 Every 1", schedule("DirectPush"));
		assertEquals(2, count("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), null, null));
		assertEquals("default", list.selectedValue);
	}

	/** The chosen collections are emptied and synced again; the server asks for provisioning, which the client can't finish. */
	@Test
	public void aFullResyncEmptiesTheChosenCollectionsAndSyncsThemAgain() throws Exception {
		// Seeds one mail and an Inbox sync key of 7, so the resync has a row to empty and a key to
		// reset.
		final EmailDatabase mails = new EmailDatabase(RuntimeEnvironment.getApplication());
		mails.insertValues("DB_EAS_EMAIL" + HashUtil.currentKeyHash(), new String[] { "MAILID", "sSUBJECT" }, new String[] { "1", "Old" });
		mails.close();
		final SyncKeyDao keys = new SyncKeyDao(RuntimeEnvironment.getApplication());
		keys.insertSyncKey(new String[] { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY" }, new String[] { "1", "Inbox", "7" }, EMAIL);
		keys.close();
		final SettingsExpList hub = settings();
		click(hub, "Full sync");
		final FullSync full = (FullSync) next(hub);
		final ListView options = (ListView) view(full, "listViewFullSync");
		// With only item 0 clicked, proceeding is refused with "Select at least one collection".
		shadowOf(options).performItemClick(0);
		view(full, "btnProceedFullSync").performClick();
		assertEquals("Select at least one collection", shadowOf(dialog()).getMessage());
		shadowOf(options).performItemClick(1);
		view(full, "btnProceedFullSync").performClick();
		ok(dialog());
		// Confirming empties the mail table and resets the collection key to "0".
		assertEquals(0, count("DB_EAS_EMAIL" + HashUtil.currentKeyHash(), null, null));
		assertEquals("0", cell("DB_EAS_SYNCKEY" + HashUtil.currentKeyHash(), "COLLECTION_KEY"));
		final Intent progress = shadowOf(full).getNextStartedActivity();
		// The progress screen is opened so the sync it waits on runs; its failure sets syncFailed
		// and lastError.
		Start.open(progress);
		await(() -> full.syncFailed);
		assertEquals("Device Provisioning required", full.lastError);
		// Drops earlier service starts so the poll below waits for the start the retry makes.
		dropStartedServices();
		// Cancelling the progress screen makes FullSync start the retry, which next opens.
		shadowOf(full).receiveResult(progress, Activity.RESULT_CANCELED, null);
		next(full);
		// the retry provisions first, fails the same way and restarts push last
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals("Device Provisioning required", full.lastError);
	}
}
