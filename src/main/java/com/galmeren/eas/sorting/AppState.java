package com.galmeren.eas.sorting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.galmeren.conemail.provider.CipherHelper;
import com.galmeren.eas.db.EasDatabase;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State and helpers shared by the screens and the sync code.
 */
public final class AppState {

	/** Set while a reminder screen is in front; leaving the app clears it. */
	public static boolean reminderActive = false;

	// Values at rest: passwords are always stored encrypted, and the stores encrypt what they write
	// while this is set; CipherHelper decrypts only while it is set.
	public static boolean enabled = true;

	// Purchase and licence state.
	public static boolean subscribed = false;
	public static boolean licensed = false;
	public static boolean purchased = false;
	public static boolean subscriptionsSupported = false;
	public static boolean subsAvailable = false;

	// Reminder screens and notifications.
	public static boolean notificationActive = false;
	public static boolean notificationShown = false;
	public static boolean reminderVisible = false;
	public static boolean screenReceiverRegistered = false;

	// Calendar views and loading.
	public static String dayViewDate = "";
	public static boolean dayViewLoading = false;
	public static boolean dayViewRequested = false;
	public static boolean openCalendarView = false;
	public static boolean reloadDayView = false;
	public static boolean reloadRequired = false;
	public static boolean calendarLoading = false;
	public static boolean calendarReloaded = false;
	public static boolean sessionActive = false;
	public static String currentDate = "";
	public static String recurDate = "";
	public static String recurServerId = "";
	public static String iCalendarCacheDate = "";
	/** Bounds of the expanded calendar range, "yyyyMMddT000000Z". */
	public static String queryStart = "";
	public static String queryEnd = "";
	/** First day kept by the calendar sync, "yyyyMMddT000000Z"; "" until computed. */
	public static String syncStartDate = "";
	/** Week settings loaded by ConfigManager; entries 0 and 10 are the first and last week day. */
	public static Vector weekSettings = null;

	// Cached calendar state; the reset tasks clear it.
	public static String calendarSyncKey = "";
	public static String calendarTimeZone = "";
	public static Vector calendarEvents = null;
	public static String syncKey = "";
	public static String configKey = "";

	// Codes handed to ConfigManager by the menu's account check.
	public static String savedCode = null;
	public static String generatedCode = null;

	// Counters and times.
	public static int calendarStamp = 0;
	public static int taskStamp = 0;
	public static int contactTotal = 0;
	public static int progressTotal = 0;
	public static int storedEventCount = 0;
	public static int storedTaskCount = 0;
	public static int syncCounter = 0;
	public static int pendingCount = 0;
	public static long initTime = 0;
	public static long lastPauseTime = 0;

	// Sync and session flags.
	public static boolean receiverSync = false;
	public static boolean syncInProgress = false;
	public static boolean pingRestartPending = false;
	public static boolean skipPinEntry = false;
	/** Entry picked in the task folder dialog. */
	public static Object selectedAccount = null;

	/** Day names by day-mask bit: bit 0 is Sunday, bit 6 Saturday (weekdays = 62). */
	private static final String[] DAY_NAMES = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	private static final String SCHEDULE_TABLE = "DB_EAS_PERIODIC_SYNC";

	private static final Pattern TAG = Pattern.compile("<!--.*?-->|<[/!]?[a-zA-Z][^<>]*>", Pattern.DOTALL);

	/** The one cipher for values at rest; every use is synchronized on it. */
	private static final CipherHelper CIPHER = new CipherHelper();

	/** Open users of the cipher; the last one out drops the key. */
	private static int users = 0;

	/**
	 * Marks the start of work on values at rest. The begin/end pairs only count users and never
	 * block, so a missing or extra end call does no harm.
	 */
	private static void enter() {
		synchronized (CIPHER) {
			users++;
		}
	}

	/** Marks the end of such work; the last user out resets the cipher. Extra calls are ignored. */
	private static void leave() {
		synchronized (CIPHER) {
			if (users > 0 && --users == 0) {
				CIPHER.reset();
			}
		}
	}

	public static void acquire() { enter(); }
	public static void begin() { enter(); }
	public static void beginAccess() { enter(); }
	public static void beginBatch() { enter(); }
	public static void beginDbAccess() { enter(); }
	public static void beginOperation() { enter(); }
	public static void beginWork() { enter(); }
	public static void lock() { enter(); }
	public static void open() { enter(); }
	public static void openSession() { enter(); }
	public static void init() { enter(); }
	public static void load() { enter(); }
	public static void prepareBlowFish() { enter(); }

	public static void release() { leave(); }
	public static void end() { leave(); }
	public static void endAccess() { leave(); }
	public static void endBatch() { leave(); }
	public static void endDbAccess() { leave(); }
	public static void endOperation() { leave(); }
	public static void endWork() { leave(); }
	public static void unlock() { leave(); }
	public static void close() { leave(); }
	public static void closeSession() { leave(); }
	public static void shutdown() { leave(); }
	public static void save() { leave(); }
	public static void cleanup() { leave(); }

	/** Takes up the cached calendar state: the sync key and the time zone configuration key. */
	public static void loadState() {
		syncKey = calendarSyncKey;
		configKey = calendarTimeZone;
	}

	/** Called after the day grid is drawn; nothing is cached for drawing, so there is nothing to do. */
	public static void refresh() {
	}

	/** Encrypts a value for storage; null stays null. */
	public static String encrypt(final String value) {
		if (value == null) {
			return null;
		}
		synchronized (CIPHER) {
			return new String(CIPHER.encrypt(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		}
	}

	public static String encodeText(final String value) {
		return encrypt(value);
	}

	/**
	 * Reads a stored value back. CipherHelper hands it back unchanged unless {@link #enabled} is
	 * set; a value that does not decrypt is returned as stored.
	 */
	public static String decode(final String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		synchronized (CIPHER) {
			byte[] clear = CIPHER.decrypt(value.getBytes(StandardCharsets.UTF_8));
			return clear == null ? value : new String(clear, StandardCharsets.UTF_8);
		}
	}

	public static String convertText(final String value) {
		return decode(value);
	}

	public static String unwrapText(final String value) {
		return decode(value);
	}

	public static String fieldValue(final String value) {
		return decode(value);
	}

	public static String sanitize(final String value) {
		return decode(value);
	}

	public static String normalize(final String value) {
		return decode(value);
	}

	/** True when the text holds anything but white space. */
	public static boolean hasText(final String text) {
		return text != null && text.trim().length() > 0;
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(final String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** A search text without any letter or digit cannot match a directory entry. */
	public static boolean isInvalidSearch(final String text) {
		for (int i = 0; text != null && i < text.length(); i++) {
			if (Character.isLetterOrDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes HTML markup and decodes the common entities; line breaks and paragraph ends become
	 * new lines. Mail addresses in angle brackets are kept. Null gives "".
	 */
	public static String stripHtml(final String html) {
		if (html == null) {
			return "";
		}
		StringBuffer text = new StringBuffer();
		Matcher tag = TAG.matcher(html);
		while (tag.find()) {
			String found = tag.group();
			String lower = found.toLowerCase();
			String replacement = found.indexOf('@') > 0 && found.indexOf(' ') < 0 ? found
					: lower.startsWith("<br") || lower.startsWith("</p") || lower.startsWith("</div") ? "\n" : "";
			tag.appendReplacement(text, Matcher.quoteReplacement(replacement));
		}
		tag.appendTail(text);
		return text.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** Splits data at every separator, keeping empty pieces; null gives an empty Vector. */
	public static Vector split(final String separator, final String data) {
		Vector parts = new Vector();
		if (data == null) {
			return parts;
		}
		int start = 0;
		int next;
		while ((next = data.indexOf(separator, start)) >= 0) {
			parts.addElement(data.substring(start, next));
			start = next + separator.length();
		}
		parts.addElement(data.substring(start));
		return parts;
	}

	/**
	 * Hours (Integer) of a start/end window, wrapping from 23 to 0; the end hour is left out.
	 * 22 to 2 gives 22, 23, 0, 1. Start equal to end is a full day, with that hour at both ends.
	 */
	public static Vector hoursBetween(final int startHour, final int endHour) {
		Vector hours = new Vector();
		int hour = startHour;
		hours.addElement(Integer.valueOf(hour));
		while (true) {
			if (++hour == 24) {
				hour = 0;
			}
			if (hour == endHour) {
				if (startHour == endHour) {
					hours.addElement(Integer.valueOf(hour));
				}
				return hours;
			}
			hours.addElement(Integer.valueOf(hour));
		}
	}

	/** Day mask of seven day entries (Sun first); a non-zero entry sets its bit. */
	public int dayMask(final int[] days) {
		int mask = 0;
		for (int i = 0; i < DAY_NAMES.length && i < days.length; i++) {
			if (days[i] != 0) {
				mask |= 1 << i;
			}
		}
		return mask;
	}

	/** Names ("Sun".."Sat") of the days set in a day mask. */
	public Vector daysFromMask(final int mask) {
		Vector days = new Vector();
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if ((mask & (1 << i)) != 0) {
				days.addElement(DAY_NAMES[i]);
			}
		}
		return days;
	}

	public Vector getDayNames(final int mask) {
		return daysFromMask(mask);
	}

	public Vector parseDays(final int mask) {
		return daysFromMask(mask);
	}

	/** Extras for the schedule list: the current account and whether its default schedule is on. */
	public Bundle buildBundle(final Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("EMAIL", HashUtil.defaultKey);
		bundle.putBoolean("DEFAULT_SCHEDULE", isActive(context));
		return bundle;
	}

	public Intent buildExtras(final Context context) {
		return new Intent().putExtras(buildBundle(context));
	}

	/**
	 * True when the current account runs the default schedule: direct push active over all hours
	 * (0 to 23) every day, and no active scheduled sync.
	 */
	public static boolean isActive(final Context context) {
		EasDatabase db = new EasDatabase(context);
		Cursor cursor = null;
		try {
			cursor = db.selectAll(SCHEDULE_TABLE + HashUtil.currentKeyHash());
			boolean defaultPush = false;
			boolean scheduled = false;
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE"));
				boolean active = cursor.getInt(cursor.getColumnIndexOrThrow("ISACTIVE")) == 1;
				if ("DirectPush".equals(type)) {
					defaultPush = active && cursor.getInt(cursor.getColumnIndexOrThrow("START_TIME")) == 0
							&& cursor.getInt(cursor.getColumnIndexOrThrow("END_TIME")) == 23
							&& cursor.getInt(cursor.getColumnIndexOrThrow("SYNC_DAYS")) == 127;
				} else if ("ScheduleSync".equals(type)) {
					scheduled = active;
				}
			}
			return defaultPush && !scheduled;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * Puts the current account back on the default schedule, as account setup writes it: direct
	 * push on from 0 to 23 every day, an hourly scheduled sync from 23 to 0 switched off. The
	 * caller empties the schedule table first.
	 */
	public static void clearState(final Context context) {
		EasDatabase db = new EasDatabase(context);
		try {
			String table = SCHEDULE_TABLE + HashUtil.currentKeyHash();
			String[] columns = { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
			db.insertValues(table, columns, new String[] { "DirectPush", "0", "23", "127", "0", "1", "Every" });
			db.insertValues(table, columns, new String[] { "ScheduleSync", "23", "0", "127", "60", "0", "Every" });
			db.updateAllRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(),
					new String[] { "DIRECT_PUSH", "PERIODIC_SYNC" }, new String[] { "1", "0" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
