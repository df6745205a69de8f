/*
 * Wraps one writable SQLite database behind a set of table-agnostic helpers for selecting,
 * counting, inserting, updating and deleting rows. The constructor stores the context and opens
 * the database through SyncDatabaseHelper, so every instance is ready for use immediately. Every
 * helper except releaseMemory runs inside a block synchronized on the static lock, so calls from
 * all instances are serialized. Methods that return a Cursor release the lock before the caller
 * reads it, and the caller must close it. close() ends use of the instance.
 */
package com.galmeren.eas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galmeren.eas.sorting.HashUtil;

public class EasDatabase
{
	// Shared monitor guarding every access to the database.
	public static String lock = "Lock";

	/**
	 * Static, so each new EasDatabase replaces the context seen by every instance; open() reads it
	 * from here.
	 */
	private static Context context = null;
	private SQLiteDatabase database;
	private SyncDatabaseHelper helper;

	/**
	 * Opens the database at once, so no separate open call is needed before the other methods.
	 */
	public EasDatabase(Context paramContext)
	{
		context = paramContext;
		open();
	}

	private EasDatabase open() {
		synchronized (lock) {
			this.helper = new SyncDatabaseHelper(context);
			// getWritableDatabase runs under the lock so that two instances created at once do not
			// open the helper concurrently.
			this.database = this.helper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Finds rows where keyColumn equals keyValue (bound as a parameter) and column equals vlong.
	 * vlong is written into the SQL as a number, so the comparison is numeric, e.g. column
	 * "REM_MINS" with 15 gives "REM_MINS = 15".
	 */
	public final Cursor selectByStringAndLong(String table, String keyColumn, String keyValue, String column, long vlong) {
		synchronized (lock) {
			String sql = "select * from " + table
			+ " where " + keyColumn + " = ?"
			+ " and " + column + " = " + vlong;
			Cursor cursor = database.rawQuery(sql, new String[] { keyValue });
			return cursor;
		}
	}

	/**
	 * The first query argument is true, so duplicate rows are collapsed (SELECT DISTINCT). Both
	 * values are bound as text parameters.
	 */
	public Cursor selectByTwoColumns(String table, String column1, String value1, String column2, String value2) {
		synchronized (lock) {
			return database.query(true, table, null, column1 + "=?" + " and " + column2 + "=?", new String[] { value1, value2 }, null, null, null, null);
		}
	}

	/**
	 * Sets REM_STATUS to 'FIRED' only on rows that match both the server id and the reminder
	 * minutes, so other reminders of the same item keep their status.
	 */
	public final void markReminderFired(String table, String serverId, long remMins) {
		synchronized (lock) {
			String sql = "update " + table + " set REM_STATUS='FIRED' where SERVERID = ? and REM_MINS = " + remMins;
			database.execSQL(sql, new Object[] { serverId });
		}
	}

	/**
	 * columnNames and values are parallel arrays; values must be at least as long as columnNames.
	 * whereClause is used as written with no bound arguments, and a null clause updates every row.
	 * Returns true when at least one row changed.
	 */
	public final boolean updateValues(String table, String[] columnNames, String[] values, String whereClause) {
		boolean updated = false;
		synchronized (lock) {
			ContentValues vals = new ContentValues();
			for (int i = 0, size = columnNames.length; i < size; i++) {
				vals.put(columnNames[i], values[i]);
			}
			int rows = database.update(table, vals, whereClause, null);
			if (rows > 0) {
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * id is written into the SQL directly, so only integer ids reach the query.
	 */
	public final Cursor selectById(String table, int id) {
		synchronized (lock) {
			String sql = "select * from " + table + " where _id=" + id;
			Cursor localCursor = database.rawQuery(sql, null);
			return localCursor;
		}
	}

	public final Cursor selectByThreeColumns(String table, String column1, String value1, String column2, String value2, String column3, String value3) {
		synchronized (lock) {
			return database.query(
					true, table, null,
					column1 + "=?"
					+ " and " + column2 + "=?"
					+ " and " + column3 + "=?",
					new String[] { value1, value2, value3 }, null, null, null, null);
		}
	}

	/**
	 * Selects only the named columns of every row, unfiltered and in table order.
	 */
	public final Cursor selectColumns(String table, String[] columns) {
		synchronized (lock) {
			return database.query(table, columns, null, null, null, null, null);
		}
	}

	/**
	 * Updates rows whose column equals value inside a transaction. setTransactionSuccessful is
	 * reached only if update returns normally; endTransaction in the finally block then commits,
	 * or rolls back when update threw.
	 */
	public final boolean updateWhereInTransaction(String column, String value, String table, String[] columnNames, String[] values)
	{
		boolean updated = false;
		synchronized (lock) {
			ContentValues vals = new ContentValues();
			for (int i = 0, size = columnNames.length; i < size; i++) {
				vals.put(columnNames[i], values[i]);
			}

			database.beginTransaction();
			try {
				int rows = database.update(table, vals, column + "=?", new String[] { value });
				if (rows > 0) {
					updated = true;
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return updated;
	}

	/**
	 * Counts distinct matching rows by materializing the query; the finally block closes the
	 * cursor on both the return and the exception path.
	 */
	public final int countByTwoColumns(String table, String column1, String value1, String column2, String value2) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = database.query(
					true, table, null,
					column1 + "=?"
					+ " and " + column2 + "=?",
					new String[] { value1, value2 }, null, null, null, null);
				int i = cursor.getCount();
				return i;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Each value is stored as
	 * text.
	 */
	public final long insertValues(String table, String[] columnNames, String[] values) {
		synchronized (lock) {
			ContentValues cv = new ContentValues();
			for (int i = 0, size = columnNames.length; i < size; i++) {
				cv.put(columnNames[i], values[i]);
			}

			long rowId = database.insert(table, null, cv);

			return rowId;
		}
	}

	/**
	 * Returns the chosen columns of mails in one folder. The same HashUtil.hashOf(accountKey)
	 * suffix names both tables, pairing the email table with its deleted-items table, and rows
	 * whose MAILID appears in the deleted-items table are excluded.
	 */
	public final synchronized Cursor selectEmailsInFolder(String folderName, String columns, String orderByColumn, String accountKey) {
		synchronized (lock) {
			String order = "desc";
			// "DATE" sorts newest first; any other column sorts ascending, case-insensitively
			// through upper(), e.g. "SUBJECT" gives "order by upper(SUBJECT) asc".
			if (!orderByColumn.equals("DATE")) {
				order = "asc";
			}
			String sql =
				"select " + columns
					+ " from DB_EAS_EMAIL" + HashUtil.hashOf(accountKey)
					+ " where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS" + HashUtil.hashOf(accountKey) + ")"
					+ " and FOLDER_NAME=?"
					+ " order by upper(" + orderByColumn + ") " + order;
			return database.rawQuery(sql, new String[] { folderName });
		}
	}

	/**
	 * Only non-recurring rows (RECUR_TYPE empty) are returned; selectRecurring returns the
	 * opposite set. Rows with a NULL RECUR_TYPE match neither query.
	 */
	public final Cursor selectByDateRange(String table, String dateColumn, String fromDate, String toDate) {
		synchronized (lock) {
			String sql =
					"select * from " + table
					+ " where " + dateColumn + " between ? and ?"
					+ " and RECUR_TYPE=''";
			// BETWEEN compares the bounds as text, so the appended '%' is part of the compared
			// value, not a wildcard.
			return database.rawQuery(sql, new String[] { fromDate + "%", toDate + "%" });
		}
	}

	/**
	 * Closes the database before its helper. Any exception is printed and swallowed, so close()
	 * itself never throws.
	 */
	public final void close() {
		synchronized (lock) {
			try {
				if (database != null && database.isOpen()) {
					database.close();
				}
				if (helper != null) {
					helper.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void deleteByTwoColumns(String table, String column1, String value1, String column2, String value2) {
		synchronized (lock) {
			String sql = "delete from " + table + " where " + column1 + "=? and " + column2 + "=?";
			database.execSQL(sql, new Object[] { value1, value2 });
		}
	}

	/**
	 * Passing a null where clause updates every row of the table. Exceptions, including a values
	 * array shorter than columnNames, are caught and printed, and the method returns false.
	 */
	public final boolean updateAllRows(String table, String[] columnNames, String[] values) {
		boolean updated = false;
		synchronized (lock) {
			ContentValues vals = new ContentValues();
			try {
				for (int i = 0, size = columnNames.length; i < size; i++) {
					vals.put(columnNames[i], values[i]);
				}
				int rows = database.update(table, vals, null, null);
				if (rows > 0) {
					updated = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return updated;
	}

	/**
	 * Delegates to the static SQLiteDatabase.releaseMemory, which returns the number of bytes
	 * freed. It takes no lock.
	 */
	public int releaseMemory() {
		return SQLiteDatabase.releaseMemory();
	}

	/**
	 * Filters on one bound value and applies the same ordering rule: "DATE" descending, others
	 * ascending by upper().
	 */
	public final Cursor selectByValueOrdered(String table, String column, String value, String orderColumn) {
		synchronized (lock) {
			String order = !orderColumn.equals("DATE") ? "asc" : "desc";
			String sql =
				"select * from " + table
				+ " where " + column + " = ?"
				+ " order by upper(" + orderColumn + ") " + order;
			Cursor localCursor = database.rawQuery(sql, new String[] { value });
			return localCursor;
		}
	}

	/**
	 * "PRIORITY" is sorted descending on its raw value, without upper(), so the order follows the
	 * stored values rather than case-folded text. Other columns follow the DATE-descending,
	 * otherwise-ascending rule. Only rows with COMPLETE=0 are returned.
	 */
	public Cursor selectIncompleteSorted(String table, String orderColumn) {
		synchronized (lock) {
			String sql = "";
			String order = orderColumn.equals("DATE") ? "desc" : "asc";
			if (orderColumn.equals("PRIORITY")) {
				sql = "select * from " + table + " where COMPLETE=0" + " order by " + orderColumn + " desc";
			} else {
				sql = "select * from " + table + " where COMPLETE=0" + " order by upper(" + orderColumn + ") " + order;
			}
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Combines the incomplete-task filter with a DUE_DATE range. The bounds get '%' appended and
	 * are compared as text, as in selectByDateRange.
	 */
	public Cursor selectIncompleteDueRange(String table, String fromDate, String toDate, String sortColumn) {
		synchronized (lock) {
			String sql = "";
			String order = sortColumn.equals("DATE") ? "desc" : "asc";
			if (sortColumn.equals("PRIORITY")) {
				sql =
						"select * from " + table
						+ " where COMPLETE=0 and DUE_DATE between ?"
						+ " and ?"
						+ " order by " + sortColumn + " desc";
			} else {
				sql =
						"select * from " + table
						+ " where COMPLETE=0 and DUE_DATE between ?"
						+ " and ?"
						+ " order by upper(" + sortColumn + ") " + order;
			}
			return database.rawQuery(sql, new String[] { fromDate + "%", toDate + "%" });
		}
	}

	/**
	 * A null where clause makes delete remove every row while keeping the table.
	 */
	public void deleteAllRows(String table) {
		synchronized (lock) {
			database.delete(table, null, null);
		}
	}

	/**
	 * Mirror of selectIncompleteSorted for rows with COMPLETE=1, with the same PRIORITY and DATE
	 * ordering rules.
	 */
	public Cursor selectCompletedSorted(String table, String orderColumn) {
		synchronized (lock) {
			String sql = "";
			String order = orderColumn.equals("DATE") ? "desc" : "asc";
			if (orderColumn.equals("PRIORITY")) {
				sql = "select * from " + table + " where COMPLETE=1" + " order by " + orderColumn + " desc";
			} else {
				sql = "select * from " + table + " where COMPLETE=1" + " order by upper(" + orderColumn + ") " + order;
			}
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Renames a server id and sets event_status on every row that had the old id; all three values
	 * are bound as parameters.
	 */
	public final void updateServerAndEventStatus(String table, String oldServerId, String newServerId, String status) {
		synchronized (lock) {
			String sql =
					"update " + table + " set serverid=?,event_status=?"
					+ " where serverid=?";

			database.execSQL(sql, new Object[] { newServerId, status, oldServerId });
		}
	}

	/**
	 * Same ordering rules as the COMPLETE-filtered queries, but over all rows.
	 */
	public final Cursor selectAllSorted(String table, String orderColumn) {
		synchronized (lock) {
			String sql = "";
			String order = orderColumn.equals("DATE") ? "desc" : "asc";
			if (orderColumn.equals("PRIORITY")) {
				sql = "select * from " + table + " order by " + orderColumn + " desc";
			} else {
				sql = "select * from " + table + " order by upper(" + orderColumn + ") " + order;
			}
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Runs one statement with no bound arguments; SQLiteDatabase.execSQL rejects statements that
	 * return rows.
	 */
	public final void execRawSql(String sql) {
		synchronized (lock) {
			database.execSQL(sql);
		}
	}

	/**
	 * Task counterpart of updateServerAndEventStatus, setting task_status instead of event_status.
	 */
	public final void updateServerAndTaskStatus(String table, String oldServerId, String newServerId, String taskStatus) {
		synchronized (lock) {
			String sql =
					"update " + table + " set serverid=?,task_status=?"
					+ " where serverid=?";

			database.execSQL(sql, new Object[] { newServerId, taskStatus, oldServerId });
		}
	}

	/**
	 * Counts distinct rows where column equals value; the cursor is closed before returning and
	 * again in finally.
	 */
	public final int countMatching(String table, String column, String value) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = database.query(true, table, null, column + "=?", new String[] { value }, null, null, null, null);
				int i = cursor.getCount();
				cursor.close();
				return i;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns every row and column of the table, unordered.
	 */
	public final Cursor selectAll(String table) {
		synchronized (lock) {
			return database.query(table, null, null, null, null, null, null);
		}
	}

	/**
	 * Gives serverId to every row whose serverid is the empty string; rows with NULL serverid are
	 * not matched.
	 */
	public final void updateEmptyServerId(String table, String serverId) {
		synchronized (lock) {
			String sql = "update " + table + " set serverid=? where serverid = ''";
			database.execSQL(sql, new Object[] { serverId });
		}
	}

	/**
	 * max(ID) always yields exactly one row, holding NULL when no row matches the folder; maxId
	 * stays 0 only if moveToFirst finds no row.
	 */
	public final int maxIdInFolder(String table, String folderName) {
		synchronized (lock) {
			String[] args = { folderName };
			int maxId = 0;
			Cursor localCursor = null;
			try {
				localCursor = database.rawQuery("select max(ID) from " + table + " where FOLDER_NAME=?", args);
				if (localCursor.moveToFirst()) {
					maxId = localCursor.getInt(0);
				}
			} finally {
				if (localCursor != null) {
					localCursor.close();
				}
			}
			return maxId;
		}
	}

	/**
	 * Unread mail in the Inbox for one account: FOLDER_NAME and READ_STATUS are compared with the
	 * text literals 'Inbox' and '0', and deleted mail is excluded as in selectEmailsInFolder.
	 */
	public final Cursor selectUnreadInbox(String accountKey) {
		synchronized (lock) {
			String sql =
					"select * from DB_EAS_EMAIL"
						+ HashUtil.hashOf(accountKey)
					+ " where MAILID not in (select MAILID"
					+ " from DB_EAS_DELETEDITEMS"
						+ HashUtil.hashOf(accountKey)
						+ ")"
					+ " and FOLDER_NAME='Inbox'"
					+ " and READ_STATUS='0'";
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Distinct rows where column equals the bound value.
	 */
	public final Cursor selectByEquals(String table, String column, String value) {
		synchronized (lock) {
			return database.query(true, table, null, column + "=?", new String[] { value }, null, null, null, null);
		}
	}

	/**
	 * Returns rows whose RECUR_TYPE is a non-empty string.
	 */
	public final Cursor selectRecurring(String table) {
		synchronized (lock) {
			String sql = "select * from " + table + " where RECUR_TYPE <> ''";
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Resolves a typed name to contacts of one account, skipping rows with STATUS 2, by trying
	 * exact field combinations and then a prefix match. The name is split on single spaces, and
	 * split drops trailing empty parts, e.g. "Ann " yields one part and "Ann  Lee" yields three,
	 * with an empty middle.
	 */
	public final Cursor searchContactsByName(String name, String accountKey) {
		synchronized (lock) {
			Cursor cursor = null;

			String first = "";
			String middle = "";
			String last = "";

			String names[] = name.split(" ");
			if (names.length == 1) {
				first = names[0].trim();
			} else if (names.length == 2) {
				first = names[0].trim();
				middle = names[1].trim();
			} else if (names.length == 3) {
				first = names[0].trim();
				if (names[1].trim().length() > 0) {
					middle = names[1].trim();
				} else {
					middle = "";
				}
				last = names[2].trim();
			} else if (names.length > 3) {
				first = names[0].trim();
			}

			// One word is tried as a lone first name, then a lone middle name, then a lone last
			// name. Each later query runs only when the previous one returned nothing.
			if (names.length == 1) {
				String sql =
						"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
						+ " where FNAME = ?"
						+ " AND MNAME = ''"
						+ " AND LNAME = ''"
						+ " AND STATUS!=2"
						+ " order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { first });
				if (cursor.getCount() == 0) {
					cursor.close();
					sql =
							"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
							+ " where MNAME = ?"
							+ " AND FNAME = ''"
							+ " AND LNAME = ''"
							+ " AND STATUS!=2"
							+ " order by upper(MNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first });
				}
				if (cursor.getCount() == 0) {
					cursor.close();
					sql =
							"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
							+ " where LNAME = ?"
							+ " AND MNAME = ''"
							+ " AND FNAME = ''"
							+ " AND STATUS!=2"
							+ " order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first });
				}
			} else if (names.length == 2) {
				String sql =
						"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
						+ " where FNAME = ?"
						+ " AND MNAME = ?"
						+ " and LNAME = ''"
						+ " AND STATUS!=2"
						+ " order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { first, middle });
				if (cursor.getCount() == 0) {
					cursor.close();
					sql =
							"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
							+ " where FNAME = ?"
							+ " AND MNAME = ''"
							+ " AND LNAME = ?"
							+ " AND STATUS!=2"
							+ " order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first, middle });
				}
				if (cursor.getCount() == 0) {
					cursor.close();
					sql =
							"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
							+ " where FNAME = ''"
							+ " AND MNAME = ?"
							+ " AND LNAME = ?"
							+ " AND STATUS!=2"
							+ " order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first, middle });
				}
			} else if (names.length == 3) {
				String sql =
						"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
						+ " where FNAME = ?"
						+ " AND MNAME = ? "
						+ " AND LNAME = ?"
						+ " AND STATUS!=2"
						+ " order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { first, middle, last });
			}
			// Names with more than three parts skip the exact searches above.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				String sql =
						"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey)
						+ " where FNAME like ? ";
				cursor = database.rawQuery(sql, new String[] { first + "%" });
			}
			return cursor;
		}
	}

	/**
	 * Same as selectEmailsInFolder but returns all columns.
	 */
	public final Cursor selectEmailsSorted(String folderName, String orderColumn, String accountKey) {
		synchronized (lock) {
			String order = orderColumn.equals("DATE") ? "desc" : "asc";
			String sql =
				"select * from DB_EAS_EMAIL"
				+ HashUtil.hashOf(accountKey)
				+ " where MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"
				+ HashUtil.hashOf(accountKey) + ")"
				+ " and FOLDER_NAME=?"
				+ " order by upper(" + orderColumn + ") " + order;
			return database.rawQuery(sql, new String[] { folderName });
		}
	}

	/**
	 * The aggregate returns one row holding the largest clientid, or NULL when the table is empty;
	 * the caller must close the cursor.
	 */
	public final Cursor selectMaxClientId(String table) {
		synchronized (lock) {
			String sql = "select max(clientid) from " + table;
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Wraps value in '%' for a substring match. SQLite LIKE ignores ASCII case by default, and any
	 * '%' or '_' inside value also acts as a wildcard.
	 */
	public final Cursor selectLike(String table, String column, String value) {
		synchronized (lock) {
			String sql = "select * from " + table + " where " + column + " like ?";
			return database.rawQuery(sql, new String[] { "%" + value + "%" });
		}
	}

	/**
	 * Incomplete rows whose DUE_DATE sorts before date as text, ordered like the other task
	 * queries.
	 */
	public Cursor selectOverdue(String table, String date, String orderColumn) {
		synchronized (lock) {
			String sql = "";
			String order = orderColumn.equals("DATE") ? "desc" : "asc";
			if (orderColumn.equals("PRIORITY")) {
				sql =
						"select * from " + table
						+ " where COMPLETE=0 and DUE_DATE < ?"
						+ " order by " + orderColumn + " desc";
			} else {
				sql =
						"select * from " + table
						+ " where COMPLETE=0 and DUE_DATE < ?"
						+ " order by upper(" + orderColumn + ") " + order;
			}
			return database.rawQuery(sql, new String[] { date });
		}
	}

	/**
	 * Moves every event_status of '2' back to '0' and leaves other values untouched.
	 */
	public final void resetEventStatus(String table) {
		synchronized (lock) {
			String sql = "update " + table + " set event_status='0' where event_status = '2'";
			database.execSQL(sql);
		}
	}

	/**
	 * Task-table counterpart of resetEventStatus, acting on task_status.
	 */
	public final void resetTaskStatus(String table) {
		synchronized (lock) {
			String sql = "update " + table + " set task_status='0' where task_status = '2'";
			database.execSQL(sql);
		}
	}

	/**
	 * Sets OFF_TYPE on the rows with the given SERVERID; both values are bound.
	 */
	public final void updateOffType(String table, String serverId, String offType) {
		synchronized (lock) {
			String sql = "update " + table + " set OFF_TYPE=? where SERVERID=?";
			database.execSQL(sql, new Object[] { offType, serverId });
		}
	}

	/**
	 * Counts by loading a cursor over every row; the cursor is closed in finally.
	 */
	public final int countAll(String table) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = database.query(table, null, null, null, null, null, null);
				int i = cursor.getCount();
				return i;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Binds value as a parameter and returns true when at least one row was deleted.
	 */
	public final boolean deleteByColumnEquals(String table, String column, String value) {
		synchronized (lock) {
			return database.delete(table, column + "=?", new String[] { value }) > 0;
		}
	}

	/**
	 * IF EXISTS turns a missing table into a no-op instead of an error.
	 */
	public final void dropTable(String table) {
		synchronized (lock) {
			database.execSQL("DROP TABLE IF EXISTS " + table);
		}
	}

	/**
	 * value is pasted into the clause as written, so it must already be a valid SQL literal, e.g.
	 * "5" gives "ID=5"; a text value needs its own quotes.
	 */
	public final boolean deleteByColumnValue(String table, String column, String value) {
		synchronized (lock) {
			return database.delete(table, column + "=" + value, null) > 0;
		}
	}

	/**
	 * All contacts in the given table except those with STATUS 2, sorted by first name ignoring
	 * case.
	 */
	public final Cursor selectContactsSorted(String table) {
		synchronized (lock) {
			String sql =
					"select * from " + table
					+ " where STATUS!=2"
					+ " order by upper(FNAME) asc";
			return database.rawQuery(sql, null);
		}
	}

	/**
	 * Same search cascade as searchContactsByName, but the table suffix comes from
	 * HashUtil.currentKeyHash() instead of an account key argument.
	 */
	public final Cursor searchContacts(String name) {
		synchronized (lock) {
			Cursor cursor = null;

			String first = "";
			String middle = "";
			String last = "";

			String names[] = name.split(" ");
			if (names.length == 1) {
				first = names[0].trim();
			} else if (names.length == 2) {
				first = names[0].trim();
				middle = names[1].trim();
			} else if (names.length == 3) {
				first = names[0].trim();
				if (names[1].trim().length() > 0) {
					middle = names[1].trim();
				} else {
					middle = "";
				}
				last = names[2].trim();
			} else if (names.length > 3) {
				first = names[0].trim();
			}

			if (names.length == 1) {
				String sql =
						"select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
						+ " where FNAME = ?"
						+ " AND MNAME = ''"
						+ " AND LNAME = ''"
						+ " AND STATUS!=2"
						+ " order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { first });
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
							+ " where MNAME = ?"
							+ " AND FNAME = ''"
							+ " AND LNAME = ''"
							+ " AND STATUS!=2"
							+ " order by upper(MNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first });
				}
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
							+ " where LNAME = ?"
							+ " AND MNAME = ''"
							+ " AND FNAME = ''"
							+ " AND STATUS!=2"
							+ " order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first });
				}
			} else if (names.length == 2) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
						+ " where FNAME = ?"
						+ " AND MNAME = ?"
						+ " and LNAME = ''"
						+ " AND STATUS!=2"
						+ " order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { first, middle });
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
							+ " where FNAME = ?"
							+ " AND MNAME = ''"
							+ " AND LNAME = ?"
							+ " AND STATUS!=2"
							+ " order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first, middle });
				}
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
							+ " where FNAME = ''"
							+ " AND MNAME = ?"
							+ " AND LNAME = ?"
							+ " AND STATUS!=2"
							+ " order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { first, middle });
				}
			} else if (names.length == 3) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
						+ " where FNAME = ?"
						+ " AND MNAME = ? "
						+ " AND LNAME = ?"
						+ " AND STATUS!=2"
						+ " order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { first, middle, last });
			}
			// Names with more than three parts skip the exact searches above.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.currentKeyHash()
						+ " where FNAME like ? ";
				cursor = database.rawQuery(sql, new String[] { first + "%" });
			}
			return cursor;
		}
	}

	/**
	 * Matches a contact when any of its three email fields equals email; the parentheses keep the
	 * STATUS filter applied to all three alternatives.
	 */
	protected final Cursor selectByEmail(String email) {
		synchronized (lock) {
			String sql =
					"select * from DB_EAS_CONTACT_REFERENCE"
							+ HashUtil.currentKeyHash()
					+ " where (EMAIL1 = ?"
					+ " OR EMAIL2 = ?"
					+ " OR EMAIL3 = ?)"
					+ " AND STATUS!=2";
			return database.rawQuery(sql, new String[] { email, email, email });
		}
	}

	/**
	 * Probes for the table by running a select and closing the cursor straight away. Any
	 * exception, such as "no such table", is printed and reported as false.
	 */
	public final boolean tableExists(String table) {
		synchronized (lock) {
			String sql = "select * from " + table;
			try {
				database.rawQuery(sql, null).close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
