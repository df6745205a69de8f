/*
 * Creates, reads, updates and removes account-related SQLite tables through helper methods
 * inherited from EasDatabase, mostly by forwarding to them with rearranged or fixed arguments.
 * Per-account tables are named by appending HashUtil.hashOf of the user or email to a prefix. The
 * account, settings and periodic sync tables are created together by createAccountTables and
 * dropped together by deleteAccount. Removing an account also stops that user's ping, dispatch,
 * scheduler and sync state, and deletes each entry in the ACCOUNTS shared preferences whose value
 * matches the user ignoring case. The table-creating methods catch and print their own exceptions.
 */
package com.galmeren.eas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncHelper;

import java.util.Iterator;
import java.util.Map;

public final class AccountDatabase extends EasDatabase
{
    static String[] accountKeys = null;

    static String[] settingKeys = null;

    /** Initial create table query */
    private final String createTablePrefix = "create table ";

    /** Left parenthesis */
    private final String openParen = "(";

    /** Constructor */
    public AccountDatabase(final Context context)
    {
        super(context);
    }

    /** Does nothing. */
    public static void warmUp()
    {
    }

    /** Queries table */
    public final Cursor queryAccounts(final String tableName, final String param, final String value)
    {
        return selectByEquals(tableName, param, value);
    }

    /**
     * Creates settings tables...
     */
    public final void open()
    {
        try
        {
            // Creates the unsuffixed DB_EAS_SETTINGS table, which is the one deleteSettings drops,
            // while per-account settings tables come from createAccountTables.
            String query = "create table DB_EAS_SETTINGS(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES INTEGER(1),CONTACT_FILTERS INTEGER(1), MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT, REMINDERS INTEGER(1),EMAIL_THEME INTEGER(1), ENCRYPTION INTEGER(1), EMAIL TEXT )";
            // Unlike AccountsListDatabase.open, this statement has no if-not-exists guard, and
            // whatever execRawSql throws, for example for an existing table, is printed and
            // swallowed.
            execRawSql(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Delete account */
    public final void deleteAccount(final Context context, final String user)
    {
        try
        {
            // The four shutdown calls share one try, so an exception from one skips the rest in
            // order. Deletion then continues with preferences regardless.
            PingManager.removeManager(user);
            SyncDispatcher.cancelDispatch(user);
            SyncScheduler.removeInstance(user);
            SyncHelper.clearAccount(user);
        }
        catch (Exception e)
        {
            // Ignore
        }

        // Remove account, if possible...
        try
        {
            // Remove shared preferences...
            final SharedPreferences preferences = context.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
            // Entries are read from getAll, and removals are staged on one editor and applied
            // together by commit below.
            final Map<String, ?> entries = preferences.getAll();
            SharedPreferences.Editor editor = preferences.edit();
            Iterator<?> iterator = entries.entrySet().iterator();
            // The do-while calls next before hasNext. With no entries, next throws, the inner
            // catch continues to the hasNext check, which is false, so the loop ends and commit
            // writes nothing.
            do
            {
                try
                {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                    // A non-String value throws ClassCastException and a null value throws
                    // NullPointerException, and both are caught so that entry is kept.
                    String value = (String) entry.getValue();
                    // The match ignores case, so an entry with value "ABC" is removed for user
                    // "abc".
                    if (value.equalsIgnoreCase(user))
                    {
                        editor.remove((String) entry.getKey());
                    }
                }
                catch (Exception e)
                {
                    continue;
                }
            }
            while (iterator.hasNext());
            // commit writes all staged removals synchronously in one step.
            editor.commit();
        }
        catch (Exception e)
        {
            // Ignore
        }

        try
        {
            // Drop tables...
            dropTable("DB_EAS_ACCOUNT" + HashUtil.hashOf(user));
            // All three drops share one try, so a failure on the account table leaves the settings
            // and periodic tables in place.
            dropTable("DB_EAS_SETTINGS" + HashUtil.hashOf(user));
            dropTable("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(user));
        }
        catch (Exception e)
        {
            // Ignore
        }
    }

    /** Create account table for the given user */
    public final void createAccountTable(String emailId) {
        // Creates only the account table, while createAccountTables builds the same table plus the
        // settings and periodic sync tables.
        String query = "create table DB_EAS_ACCOUNT" + HashUtil.hashOf(emailId) + "(ID INTEGER PRIMARY KEY autoincrement, SERVER_NAME TEXT not null, SSL INTEGER(1), USERNAME TEXT not null, PASSWORD TEXT not null, DOMAIN TEXT not null, EMAIL TEXT, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))";
        try {
            execRawSql(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert values in a particular table
     */
    public final void insertRow(final String table, final String column, final String key, final String[] columnName, final String[] values)
    {
        // The argument order differs from the helper's, since the table moves to third place after
        // column and key.
        updateWhereInTransaction(column, key, table, columnName, values);
    }

    /**
     * Delete data from a particular table
     */
    public final void deleteRows(final String table, final String[] columnName, final String[] values)
    {
        // Forwards to insertValues with the table, names and values unchanged.
        insertValues(table, columnName, values);
    }

    /**
     * Get the count of rows from a particular table
     */
    public final int countRows(final String tableName)
    {
        return countAll(tableName);
    }

    /**
     * Remove all account related data
     */
    public final void deleteAccountData(final Context context, final String user)
    {
        // Unlike in deleteAccount, these calls are not wrapped, so an exception here propagates
        // and nothing below runs. clearAccount also runs before removeInstance here.
        PingManager.removeManager(user);
        SyncDispatcher.cancelDispatch(user);
        SyncHelper.clearAccount(user);
        SyncScheduler.removeInstance(user);
        // Remove saved settings...
        final SharedPreferences preferences = context.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
        // getAll sits outside the try, so its exceptions reach the caller. The loop below behaves
        // like deleteAccount's, including the empty-map case, but only the account table is
        // dropped afterwards.
        final Map<String, ?> entries = preferences.getAll();
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            Iterator<?> iterator = entries.entrySet().iterator();
            do
            {
                try
                {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                    String value = (String) entry.getValue();
                    if (value.equalsIgnoreCase(user))
                    {
                        editor.remove((String) entry.getKey());
                    }
                }
                catch (Exception e)
                {
                    continue;
                }
            }
            while (iterator.hasNext());
            editor.commit();
        }
        catch (Exception e)
        {
            // Ignore
        }
        // Removed account table.
        dropTable("DB_EAS_ACCOUNT" + HashUtil.hashOf(user));
    }

    /**
     * Create basic table setup for account
     */
    public final void createAccountTables(final String emailId)
    {
        // Uses the same account schema as createAccountTable, and all three names share the
        // hashOf(emailId) suffix that deleteAccount drops.
        final String accountQuery = "create table DB_EAS_ACCOUNT" + HashUtil.hashOf(emailId) + "(ID INTEGER PRIMARY KEY autoincrement, SERVER_NAME TEXT not null, SSL INTEGER(1), USERNAME TEXT not null, PASSWORD TEXT not null, DOMAIN TEXT not null, EMAIL TEXT, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))";
        final String settingsQuery = "create table DB_EAS_SETTINGS" + HashUtil.hashOf(emailId) + "(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES INTEGER(1),CONTACT_FILTERS INTEGER(1), MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT, REMINDERS INTEGER(1),EMAIL_THEME INTEGER(1), ENCRYPTION INTEGER(1), EMAIL TEXT )";
        final String periodicQuery = "create table DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(emailId) + "(KEY INTEGER PRIMARY KEY autoincrement, SYNC_TYPE TEXT, START_TIME INTEGER(2), END_TIME INTEGER(2), SYNC_DAYS INTEGER(3), FREQUENCY INTEGER(3), ISACTIVE INTEGER(1) ,DAY_SELECTION TEXT, EMAIL TEXT)";
        try
        {
            // The statements run in order in one try, so if creating the account table throws, the
            // settings and periodic tables are not attempted.
            execRawSql(accountQuery);
            execRawSql(settingsQuery);
            execRawSql(periodicQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Update table record based on parameter type
     */
    public final void updateRows(final String tableName, final String[] ColumnNames, final String[] ColumnValues)
    {
        updateAllRows(tableName, ColumnNames, ColumnValues);
    }

    /**
     * Get accounts from a particular table
     */
    public final Cursor getAccounts(final String tableName)
    {
        return selectAll(tableName);
    }

    /**
     * Handle Settings
     */
    public final void deleteSettings()
    {
        // Drops the unsuffixed table created by open, not any per-account settings table.
        dropTable("DB_EAS_SETTINGS");
    }

    /** Get settings */
    public final Cursor getSettings(final String tableName)
    {
        return selectAll(tableName);
    }

    /** Delete all rows of a table */
    public final void dropAccount(final String TableName)
    {
        // Calls deleteAllRows, not dropTable, with the given table name.
        deleteAllRows(TableName);
    }

    /**
     * Search count for rows based on search parameter
     */
    public final int countByEmail(final String param)
    {
        // param goes first to countMatching, followed by the fixed column name "EMAIL" and then
        // HashUtil.defaultKey.
        return countMatching(param, "EMAIL", HashUtil.defaultKey);
    }
}
