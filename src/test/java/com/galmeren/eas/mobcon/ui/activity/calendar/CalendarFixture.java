package com.galmeren.eas.mobcon.ui.activity.calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.ping.BaseSender;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;
import easserver.MailStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * A saved account of the stand-in user ann, provisioned as setup leaves it (the device holds the
 * server's policy key), and the way from the main menu into the calendar.
 */
abstract class CalendarFixture {

	static final String ANN = "ann@test.local";
	EasServer server;
	MailStore.User ann;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// a new process: the reminder manager is made again for this application
		final java.lang.reflect.Field reminders = CalendarReminderManager.class.getDeclaredField("instance");
		reminders.setAccessible(true);
		reminders.set(null, null);
		server = EasServer.start();
		ann = server.addUser(ANN, "ann", "secret");
		TestAccount.save(context, server, ANN, "ann", "secret", 13);
		final Account account = new Account();
		account.setServerName("127.0.0.1:" + server.port());
		account.setUsername("ann");
		account.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		account.setPolicy("");
		final String ask = "<Provision xmlns=\"Provision:\"><Policies><Policy><PolicyType>MS-EAS-Provisioning-WBXML"
				+ "</PolicyType></Policy></Policies></Provision>";
		final Vector temp = new BaseSender().send(context, account, "Provision", ProvisionHelper.encode(ask));
		final Vector key = new BaseSender().send(context, account, "Provision", ProvisionHelper.encode(ask.replace(
				"</PolicyType>", "</PolicyType><PolicyKey>" + temp.get(temp.indexOf("PolicyKey") + 1) + "</PolicyKey><Status>1</Status>")));
		final AccountDatabase db = new AccountDatabase(context);
		db.updateRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(ANN), new String[] { "POLICY" },
				new String[] { (String) key.get(key.indexOf("PolicyKey") + 1) });
		db.close();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Main menu, Calendar entry, OK to the first sync: the day view that follows, loaded. */
	CalendarDayView openCalendar() throws Exception {
		final Activity launcher = Start.launch();
		final Activity menu = Start.open(shadowOf(launcher).getNextStartedActivity());
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// the click is posted; the progress screen it starts opens before the sync reports progress to it
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		final CalendarDayView day = (CalendarDayView) next(menu, CalendarDayView.class);
		waitFor(() -> day.calendarView != null && day.calendarView.getParent() != null);
		return day;
	}

	/** Taps the drawn event with that server id: its details screen. */
	static CalendarDayEventView tap(final CalendarDayView day, final String id) throws Exception {
		waitFor(new EventTap(day, id));
		return (CalendarDayEventView) next(day, CalendarDayEventView.class);
	}

	/**
	 * The tap on the drawn event with that server id, made once the day's canvas is in the screen and laid out
	 * and its drawing holds the event (a reload on the view's threads draws it anew); holds once a tap started a
	 * screen.
	 */
	static final class EventTap implements BooleanSupplier {
		final CalendarDayView day;
		final String id;
		boolean started;

		EventTap(final CalendarDayView day, final String id) {
			this.day = day;
			this.id = id;
		}

		@Override
		public boolean getAsBoolean() {
			final View view = day.calendarView;
			if (started || view == null || !view.isAttachedToWindow() || view.isLayoutRequested() || view.getHeight() == 0)
				return started;
			drawn(view);
			String[] cell = null;
			for (final String data : day.hourCellData)
				cell = data != null && data.endsWith("&" + id) ? data.split("&") : cell;
			if (cell == null)
				return false;
			final Intent before = shadowOf(day).peekNextStartedActivity();
			final float x = (Float.parseFloat(cell[0]) + Float.parseFloat(cell[1])) / 2, y = Float.parseFloat(cell[2]) - 20;
			final long t = SystemClock.uptimeMillis();
			day.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			day.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			return started = shadowOf(day).peekNextStartedActivity() != before;
		}
	}

	/** Opens what the screen starts (progress screens on the way) until a screen of that class. */
	static Activity next(final Activity from, final Class<?> screen) throws Exception {
		final Activity[] found = new Activity[1];
		waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
				try {
					final Activity a = Start.open(i);
					found[0] = screen.isInstance(a) ? a : null;
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Today (or days later) at that hour, in milliseconds. */
	static long at(final int days, final int hour) {
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static String day(final int days) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(at(days, 0));
	}

	/** The time as the server writes it (UTC yyyyMMddTHHmmssZ). */
	static String utc(final long millis) {
		final SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return f.format(millis);
	}

	/** The local days of the next four weeks on which the calendar's loader puts an event of that title. */
	static Set<String> occurrences(final String title) {
		final Set<String> days = new TreeSet<String>();
		for (int week = 0; week < 4; week++) {
			CalendarLoader.loadMonth(RuntimeEnvironment.getApplication(), day(3 + 7 * week), false, ANN);
			for (final CalendarEvent e : CalendarLoader.events == null ? new CalendarEvent[0] : CalendarLoader.events)
				if (e != null && title.equals(e.getTitle()))
					days.add(e.getStartTime().substring(0, 8));
		}
		return days;
	}

	/** The day view moved to tomorrow with its date picker. */
	static CalendarDayView tomorrow(final CalendarDayView day) throws Exception {
		menu(day, 5);
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		waitFor(() -> day(1).equals(day.selectedDate));
		return day;
	}

	/**
	 * The day view's "New event" with a title, from and to those hours of the view's day. The form
	 * starts at the next full hour, one hour long, so from 22:00 on its end is on the next day: the
	 * end date is set to the start's with its picker too.
	 */
	static CalendarEventAddEdit newEvent(final CalendarDayView day, final String title, final int from, final int to)
			throws Exception {
		menu(day, 0);
		final CalendarEventAddEdit edit = (CalendarEventAddEdit) next(day, CalendarEventAddEdit.class);
		edit.titleField.setText(title);
		edit.startTimeField.performClick();
		pickTime(from, 0);
		edit.endTimeField.performClick();
		pickTime(to, 0);
		edit.endDateField.performClick();
		pick(Integer.parseInt(edit.startDate.substring(0, 4)), Integer.parseInt(edit.startDate.substring(4, 6)) - 1,
				Integer.parseInt(edit.startDate.substring(6, 8)));
		return edit;
	}

	/** Save, the push to the server, and back to the screen that opened the form. */
	static void save(final CalendarEventAddEdit edit, final android.app.Activity opener) throws Exception {
		edit.findViewById(R.id.btnEventSave).performClick();
		waitFor(edit::isFinishing);
		back(edit, opener);
	}
	/** The alarm set for that time, or null. */
	ShadowAlarmManager.ScheduledAlarm alarm(final long at) {
		for (final ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (alarm.triggerAtTime == at)
				return alarm;
		return null;
	}

	/** The finished screen's result reaches the screen that started it. */
	static void back(final Activity child, final Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item of the options menu, as a tap on it does. */
	static void menu(final Activity activity, final int id) {
		shadowOf(activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the date (month 0-11) and/or time of the open picker and presses its OK. */
	static void pick(final int year, final int month, final int day) {
		final DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickTime(final int hour, final int minute) {
		final TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the open alert dialog. */
	static void press(final int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts drawn by the view at 480 x 800, one a line. */
	static String drawn(final View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		final Canvas canvas = new Canvas(
				Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		final StringBuilder texts = new StringBuilder();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
		return texts.toString();
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	static void waitFor(final BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
