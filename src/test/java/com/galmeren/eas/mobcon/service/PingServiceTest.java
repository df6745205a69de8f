package com.galmeren.eas.mobcon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.gps.GpsData;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.mobcon.ui.activity.UserSelection;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.request.PolicyBuilder;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.schedule.ReminderReceiver;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sync2.SyncRequest;

import easserver.EasServer;
import easserver.MailStore;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Push, scheduled sync, boot and time changes as Android delivers them to the manifest's receivers and services. */
@RunWith(RobolectricTestRunner.class)
public class PingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private EasServer server;
	private MailStore.User user;
	private String email;

	@Before
	public void serve() throws Exception {
		// the reminder singleton keeps the context of the test that made it: each test has a new application
		final Field reminders = CalendarReminderManager.class.getDeclaredField("instance");
		reminders.setAccessible(true);
		reminders.set(null, null);
		server = EasServer.start();
		server.setPingWait(1);
	}

	@After
	public void stop() throws InterruptedException {
		PingService.pingAllowed = false;
		server.stop();
		// lets the test's background threads end: EasDatabase keeps the context of its latest caller in a static
		Thread.sleep(300);
	}

	/** Saves the account (its own address per test: the push state is per account and static). */
	private void account(final String name) {
		email = name + "@example.com";
		user = server.addUser(email, name, "secret");
		TestAccount.save(app, server, email, name, "secret", 13);
	}

	/**
	 * Leaves the account as a first sync of its contacts would: the client's own provisioning stops at
	 * blank literals (PolicyManager), so the device is provisioned here with the client's transport and the key
	 * stored; then the contacts sync (request 154) runs as the first sync runs it.
	 */
	private void provisionAndSyncContacts() {
		final Account a = new Account();
		a.setEmail(email);
		a.setServerName("127.0.0.1:" + server.port());
		a.setUsername(user.login);
		a.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		a.setDomain("");
		a.setProtocolVersion("12.1");
		a.setPolicy("");
		for (int i = 0; i < 2; i++) {
			ProvisionHelper.prepare();
			final Vector r = new PingSender().sendRequest(app, a, "Provision",
					ProvisionHelper.encode(PolicyBuilder.getInstance().buildPolicy(a)));
			a.setPolicy((String) r.get(r.indexOf("PolicyKey") + 1));
		}
		update("DB_EAS_ACCOUNT", "POLICY", a.getPolicy());
		final SyncRequest first = new SyncRequest();
		first.account = a;
		first.context = app;
		first.command = 154;
		SyncHelper.run(first);
	}

	private void update(final String table, final String column, final String value) {
		final AccountDatabase db = new AccountDatabase(app);
		db.updateRows(table + HashUtil.hashOf(email), new String[] { column }, new String[] { value });
		db.close();
	}

	private int contacts() {
		final AccountDatabase db = new AccountDatabase(app);
		final int n = db.countRows("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(email));
		db.close();
		return n;
	}

	/** Idles the main looper until the condition holds (at most 30 s). */
	private static void await(final BooleanSupplier done) throws InterruptedException {
		boolean held = false;
		for (int i = 0; i < 1500 && !(held = done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(held);
	}

	/** The PingService start that the app asked Android for. */
	private Intent started(final String action) throws InterruptedException {
		final Intent[] got = new Intent[1];
		await(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
				if (action.equals(i.getAction()))
					got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	/** Runs a start of PingService as Android would. */
	private static ServiceController<PingService> run(final Intent start) {
		return Robolectric.buildService(PingService.class, start).create().startCommand(0, 0);
	}

	/** The alarm set for the receiver, null if none. */
	private ScheduledAlarm alarmFor(final Class<?> receiver) {
		for (final ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				return alarm;
		return null;
	}

	@Test
	public void pushAnswerThatAFolderChangedIsReadAsNoChange() throws Exception {
		account("ann");
		update("DB_EAS_SETTINGS", "COLLECTION", "CONTACT");
		provisionAndSyncContacts();
		Start.launch();
		await(() -> Boolean.TRUE.equals(PingService.directPushActive.get(email)));
		user.addContact("Bob", "Lee", "bob@example.com", "123");
		final long before = PingManager.lastPingTime;
		final ServiceController<PingService> ping = run(new Intent("START_SYNC").putExtra("EMAIL", email));
		// the server answers Status 2 with the Contacts folder; the blank element names make it status 1:
		// enablePing keeps push on and the next Ping follows, no sync and no new-mail notification
		final long[] first = new long[1];
		await(() -> (first[0] = PingManager.lastPingTime) != before);
		await(() -> PingManager.lastPingTime != first[0]);
		ping.destroy();
		Thread.sleep(500);
		assertEquals(0, contacts());
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void alarmStartsTheScheduledSync() throws Exception {
		account("cat");
		update("DB_EAS_SETTINGS", "COLLECTION", "CONTACT");
		update("DB_EAS_SETTINGS", "DIRECT_PUSH", "0");
		update("DB_EAS_SETTINGS", "PERIODIC_SYNC", "1");
		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		final AccountDatabase db = new AccountDatabase(app);
		db.updateWhereInTransaction("SYNC_TYPE", "ScheduleSync", "DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(email),
				new String[] { "START_TIME", "END_TIME" }, new String[] { "" + (hour + 23) % 24, "" + (hour + 2) % 24 });
		db.close();
		provisionAndSyncContacts();
		user.addContact("Bob", "Lee", "bob@example.com", "123");
		AppState.receiverSync = false;
		Start.launch();
		await(() -> alarmFor(Schedulereceiver.class) != null);
		alarmFor(Schedulereceiver.class).operation.send();
		run(started("SCHEDULER"));
		await(() -> contacts() == 1);
	}

	@Test
	public void bootRestartsSchedulesAndReminders() throws Exception {
		account("dan");
		final CalendarDatabase calendar = new CalendarDatabase(app);
		calendar.insertReminder("ev1", "Lunch", "", "", "", System.currentTimeMillis() / 60000L + 60, true, "", "", email);
		calendar.close();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		started("START_SYNC");
		assertEquals("CALL_PING", shadowOf(alarmFor(Schedulereceiver.class).operation).getSavedIntent().getAction());
		assertTrue(alarmFor(ReminderReceiver.class) != null);
	}

	@Test
	public void timeZoneChangeResetsTheCalendarSyncKey() throws Exception {
		account("eve");
		AppState.calendarSyncKey = "4";
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		run(started("ACTION_RESET_CALENDAR_TIMEZONE"));
		await(() -> "".equals(AppState.calendarSyncKey));
	}

	@Test
	public void locationUpdateReachesGpsData() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildService(LocationLoggerService.class).create();
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.125);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("51.5", GpsData.getInstance().getPrimaryInfo());
		assertEquals("-0.125", GpsData.getInstance().getSecondaryInfo());
	}

	@Test
	public void smsStartsUserSelection() throws Exception {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		shadowOf(Looper.getMainLooper()).idle();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertTrue(Start.open(next[0]) instanceof UserSelection);
		assertEquals(null, SMSReceiver.syncTimer);
	}
}
