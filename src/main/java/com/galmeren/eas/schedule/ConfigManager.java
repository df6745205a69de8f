package com.galmeren.eas.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galmeren.eas.sorting.AppState;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Time and time zone helper. Times travel as text in the EAS compact form yyyyMMddTHHmmssZ (ISO
 * yyyy-MM-ddTHH:mm:ss.SSSZ is read too). Server values are UTC; "local" means the device zone or
 * the zone code saved with saveCode. The recurrence maths of ProgramQuery (toMillis, shiftDays,
 * getDayName, align and advance) runs in the zone set by applySettings until restoreSettings.
 */
public final class ConfigManager {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final long DAY = 86400000L;
    private static final String PREFS = "ConfigManager";
    private static final String ZONE_KEY = "ZONE_CODE";
    /** Day names by Calendar.DAY_OF_WEEK - 1. */
    private static final String[] WEEK = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday" };

    private static ConfigManager instance = null;

    private final Context context;
    private TimeZone localZone;
    private TimeZone zone;

    /** Day names in week order from weekStartDay; dayNames[6] is the last day of the week. */
    String[] dayNames;
    /** First and last day of the week, 1 Sunday ... 7 Saturday. */
    int weekStartDay;
    int weekEndDay;

    private ConfigManager(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
        localZone = TimeZone.getDefault();
        String saved = prefs() == null ? "" : prefs().getString(ZONE_KEY, "");
        TimeZone tz = zoneOf(saved);
        if (tz != null)
            localZone = tz;
        zone = localZone;
        setWeekStart(Calendar.getInstance().getFirstDayOfWeek());
    }

    public static synchronized ConfigManager getInstance(Context ctx) {
        if (instance == null)
            instance = new ConfigManager(ctx);
        return instance;
    }

    /** Same as getInstance (called with the compose screen). */
    public static ConfigManager forContext(Context ctx) {
        return getInstance(ctx);
    }

    private SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- text <-> milliseconds

    /** @return the time of a compact or ISO text read in tz, 0 when it does not parse */
    static long parse(String text, TimeZone tz) {
        if (text == null)
            return 0;
        String t = text.trim().replace("-", "").replace(":", "");
        int dot = t.indexOf('.');
        if (dot > 0)
            t = t.substring(0, dot);
        if (t.length() < 8)
            return 0;
        try {
            Calendar c = Calendar.getInstance(tz);
            c.clear();
            c.set(Integer.parseInt(t.substring(0, 4)), Integer.parseInt(t.substring(4, 6)) - 1,
                    Integer.parseInt(t.substring(6, 8)));
            if (t.length() >= 15 && t.charAt(8) == 'T') {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.substring(9, 11)));
                c.set(Calendar.MINUTE, Integer.parseInt(t.substring(11, 13)));
                c.set(Calendar.SECOND, Integer.parseInt(t.substring(13, 15)));
            }
            return c.getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long parseUtc(String text) {
        return parse(text, UTC);
    }

    /** @return millis as yyyyMMddTHHmmssZ in tz */
    static String format(long millis, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(millis);
        return String.format(Locale.US, "%04d%02d%02dT%02d%02d%02dZ", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** Reads a UTC text (compact or ISO). */
    public long parseTime(String text) {
        return parseUtc(text);
    }

    /** @return millis as compact text in UTC (utc true) or in the local zone; fallback for 0 */
    public String convertTime(long millis, boolean utc, String fallback) {
        return millis == 0 ? fallback : formatTime(millis, utc);
    }

    public String convertTime(String utcText, boolean utc, String fallback) {
        return convertTime(parseUtc(utcText), utc, fallback);
    }

    /** @return millis as compact text in UTC (utc true) or in the local zone */
    public String formatTime(long millis, boolean utc) {
        return format(millis, utc ? UTC : localZone);
    }

    public String formatTimestamp(long millis, boolean utc) {
        return formatTime(millis, utc);
    }

    /** @return millis as compact UTC text, as MailOps.parseTimestamp reads it */
    public String computeTime(long millis) {
        return formatTime(millis, true);
    }

    /** @return reminder minutes since 1970 as compact UTC text */
    public String formatReminderTime(long minutes) {
        return formatTime(minutes * 60000L, true);
    }

    /** Converts a server time (ISO or compact, UTC) into the compact UTC form stored in the DB. */
    public static String toLocalTime(String serverTime) {
        long millis = parseUtc(serverTime);
        return millis == 0 ? serverTime : format(millis, UTC);
    }

    /** @return a UTC text shown as local date (and time) for the user, "" when it does not parse */
    public String formatDate(String utcText, boolean withTime) {
        long millis = parseUtc(utcText);
        if (millis == 0)
            return "";
        DateFormat df = withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        df.setTimeZone(localZone);
        return df.format(new Date(millis));
    }

    /** Shows the received date of a search result. */
    public String getSearchDate(String utcText) {
        return formatDate(utcText, true);
    }

    /** Shows a UTC start time (reminder rows). */
    public String formatTime(String utcText) {
        return formatDate(utcText, true);
    }

    public String reminderTimeLabel(String utcText) {
        return formatDate(utcText, true);
    }

    /** @return the local zone reading of a compact text */
    public long toLocalMillis(String text) {
        return parse(text, localZone);
    }

    /** @return yyyyMMdd read as a UTC midnight, so that day differences are whole days */
    public long parseDay(String yyyyMMdd) {
        return parseUtc(yyyyMMdd);
    }

    // ---- time zones

    /**
     * Reads an EAS TimeZone value (Base64 TIME_ZONE_INFORMATION: bias in minutes first, UTC = local
     * + bias) into a zone id such as "GMT+01:00"; "" when it cannot be read.
     */
    public String convertTimeZone(Object easTimeZone) {
        try {
            byte[] b = Base64.decode(String.valueOf(easTimeZone), Base64.DEFAULT);
            if (easTimeZone == null || b.length < 4)
                return "";
            int offset = -((b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | b[3] << 24);
            return String.format(Locale.US, "GMT%c%02d:%02d", offset < 0 ? '-' : '+',
                    Math.abs(offset) / 60, Math.abs(offset) % 60);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** @return the zone of an id or an EAS TimeZone value, null when there is none */
    private TimeZone zoneOf(Object id) {
        String s = id == null ? "" : id.toString().trim();
        if (s.length() == 0)
            return null;
        TimeZone tz = TimeZone.getTimeZone(s);
        if (tz.getID().equals(s) || s.startsWith("GMT"))
            return tz;
        s = convertTimeZone(s);
        return s.length() == 0 ? null : TimeZone.getTimeZone(s);
    }

    /** Saves the local zone code (a zone id). */
    public void saveCode(Object code) {
        if (code != null && prefs() != null)
            prefs().edit().putString(ZONE_KEY, code.toString()).commit();
    }

    /** Makes the zone code the local zone. */
    public void applyCode(Object code) {
        TimeZone tz = zoneOf(code);
        if (tz != null) {
            localZone = tz;
            zone = tz;
        }
    }

    /** Saves code as the zone code unless one is saved already. */
    public void loadConfig(Object code) {
        if (prefs() != null && prefs().getString(ZONE_KEY, "").length() == 0)
            saveCode(code);
    }

    /** Applies the saved zone code, or code when none is saved. */
    public void applyConfig(Object code) {
        String saved = prefs() == null ? "" : prefs().getString(ZONE_KEY, "");
        applyCode(saved.length() > 0 ? saved : code);
    }

    /** After a device time zone change: forget the saved code and follow the device zone. */
    public void reset() {
        if (prefs() != null)
            prefs().edit().remove(ZONE_KEY).commit();
        localZone = TimeZone.getDefault();
        zone = localZone;
    }

    /** Runs the recurrence maths in the event's zone. */
    public void applySettings(Object timeZoneId) {
        TimeZone tz = zoneOf(timeZoneId);
        if (tz != null)
            zone = tz;
    }

    public void restoreSettings() {
        zone = localZone;
    }

    private void setWeekStart(int firstDay) {
        weekStartDay = firstDay;
        weekEndDay = (firstDay + 5) % 7 + 1;
        dayNames = new String[7];
        for (int i = 0; i < 7; i++)
            dayNames[i] = WEEK[(firstDay - 1 + i) % 7];
    }

    /**
     * Fills AppState.weekSettings from the locale: entry 0 the first and entry 10 the last day of
     * the week (1 Sunday ... 7 Saturday), entries 1-7 the day names in week order, 8 and 9 unused.
     */
    public void loadWeekSettings() {
        setWeekStart(Calendar.getInstance().getFirstDayOfWeek());
        Vector settings = new Vector();
        settings.addElement("" + weekStartDay);
        for (int i = 0; i < 7; i++)
            settings.addElement(dayNames[i]);
        settings.addElement("");
        settings.addElement("");
        settings.addElement("" + weekEndDay);
        AppState.weekSettings = settings;
    }

    // ---- recurrence maths (working zone)

    public long toMillis(String text) {
        return parse(text, zone);
    }

    public String formatDateTime(long millis) {
        return format(millis, zone);
    }

    /** @return millis as compact text in UTC */
    public String formatDate(long millis) {
        return format(millis, UTC);
    }

    /** @return millis as compact text in UTC (utc true) or in the working zone */
    public String formatDate(long millis, boolean utc) {
        return format(millis, utc ? UTC : zone);
    }

    private Calendar calendarOf(String date) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(parse(date, zone));
        return c;
    }

    /** @return date moved n days forward (or back), same time of day */
    public String shiftDays(String date, int n, boolean forward) {
        Calendar c = calendarOf(date);
        c.add(Calendar.DAY_OF_MONTH, forward ? n : -n);
        return format(c.getTimeInMillis(), zone);
    }

    /** @return 1 Sunday ... 7 Saturday */
    public int getDayOfWeek(String date) {
        return calendarOf(date).get(Calendar.DAY_OF_WEEK);
    }

    public String getDayName(String date) {
        return WEEK[getDayOfWeek(date) - 1];
    }

    /** @return 1-based position of the day in the week starting at weekStartDay, 0 if unknown */
    public int getDayIndex(String dayName) {
        for (int i = 0; i < 7; i++)
            if (WEEK[i].equals(dayName))
                return (i + 1 - weekStartDay + 7) % 7 + 1;
        return 0;
    }

    /** @return the names of the days set in an EAS day mask (1 Sunday, 2 Monday ... 64 Saturday) */
    public Vector getWeekdays(int mask) {
        Vector days = new Vector();
        for (int i = 0; i < 7; i++)
            if ((mask & (1 << i)) != 0)
                days.addElement(WEEK[i]);
        return days;
    }

    /**
     * Moves a day mask given in the event's zone to the local weekdays: when the local start
     * (localStart, compact local text) falls on another weekday there, every day shifts with it.
     */
    public int adjustDayMask(String localStart, Object timeZoneId, int mask) {
        TimeZone tz = zoneOf(timeZoneId);
        long instant = parse(localStart, localZone);
        if (tz == null || instant == 0 || mask < 0)
            return mask;
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(instant);
        int eventDay = c.get(Calendar.DAY_OF_WEEK);
        c = Calendar.getInstance(UTC);
        c.setTimeInMillis(parseUtc(localStart));
        int shift = (c.get(Calendar.DAY_OF_WEEK) - eventDay + 7) % 7;
        int result = 0;
        for (int d = 0; d < 7; d++)
            if ((mask & (1 << d)) != 0)
                result |= 1 << ((d + shift) % 7);
        return result;
    }

    private static int monthIndex(String date) {
        return Integer.parseInt(date.substring(0, 4)) * 12 + Integer.parseInt(date.substring(4, 6));
    }

    /** @return whole months from date to current (both starting yyyyMM) */
    public int countOffset(String date, Object current) {
        String now = String.valueOf(current);
        if (date == null || current == null || now.length() < 6)
            return 0;
        return monthIndex(now) - monthIndex(date);
    }

    /** @return date moved whole steps (days, or weeks for unit 1) to the last one not after rangeStart */
    public String alignStart(String date, int step, int unit, String rangeStart) {
        if (date == null || rangeStart == null || step <= 0 || date.compareTo(rangeStart) >= 0)
            return date;
        int days = (int) ((parseUtc(rangeStart.substring(0, 8)) - parseUtc(date.substring(0, 8))) / DAY);
        int span = unit == 1 ? step * 7 : step;
        return shiftDays(date, days / span * span, true);
    }

    /**
     * @return the occurrence n months (or years) after date: on dayOfMonth when above 0, else on
     *         the weekIndex-th (5 = last) of the weekdays, same time of day
     */
    private String advance(String date, int dayOfMonth, int weekIndex, Vector weekdays, int n,
            boolean monthly) {
        Calendar c = calendarOf(date);
        int ownDay = c.get(Calendar.DAY_OF_MONTH);
        int ownWeekday = c.get(Calendar.DAY_OF_WEEK);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(monthly ? Calendar.MONTH : Calendar.YEAR, n);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayOfMonth > 0) {
            c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, max));
            return format(c.getTimeInMillis(), zone);
        }
        int wanted = weekIndex > 0 ? weekIndex : (ownDay - 1) / 7 + 1;
        int firstWeekday = c.get(Calendar.DAY_OF_WEEK);
        int found = 0;
        int pick = 1;
        for (int day = 1; day <= max && (found < wanted || wanted >= 5); day++) {
            String name = WEEK[(firstWeekday - 1 + day - 1) % 7];
            boolean match = weekdays == null || weekdays.isEmpty()
                    ? name.equals(WEEK[ownWeekday - 1]) : weekdays.contains(name);
            if (match) {
                found++;
                pick = day;
            }
        }
        c.set(Calendar.DAY_OF_MONTH, pick);
        return format(c.getTimeInMillis(), zone);
    }

    public String advanceByWeekday(String date, int weekIndex, int n, int itemCount, String month,
            Vector weekdays, boolean monthly) {
        return advance(date, -1, weekIndex, weekdays, n, monthly);
    }

    public String advanceByDayOfMonth(String date, int dayOfMonth, int n, int itemCount, String month,
            boolean monthly) {
        return advance(date, dayOfMonth, -1, null, n, monthly);
    }

    /** @return the first monthly (or yearly) occurrence, step apart from date, not before rangeStart */
    public String alignMonthlyStart(String date, int step, int dayOfMonth, int weekIndex,
            Vector weekdays, boolean monthly, String rangeStart) {
        if (date == null || rangeStart == null || date.compareTo(rangeStart) >= 0)
            return date;
        if (step <= 0)
            step = 1;
        int units = monthIndex(rangeStart) - monthIndex(date);
        if (!monthly)
            units /= 12;
        int n = Math.max(0, units / step - 1) * step;
        String next = advance(date, dayOfMonth, weekIndex, weekdays, n, monthly);
        while (next.compareTo(rangeStart) < 0) {
            n += step;
            next = advance(date, dayOfMonth, weekIndex, weekdays, n, monthly);
        }
        return next;
    }
}
