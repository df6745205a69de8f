/*
 * Stores and reads e-mail rows for EAS accounts on top of the inherited EasDatabase helpers.
 * createTables builds a separate set of email, read-status, deleted-item, folder and local-email
 * tables for each account by appending HashUtil.hashOf(account) to a fixed prefix, so later calls
 * must use the same hash to reach them, as dropMailTables does. The insert methods turn a MailItem
 * into parallel name and value arrays and hand them to insertValues or updateValues. Sender,
 * recipients, subject and body pass through AppState.encrypt first when AppState.enabled is set.
 * The short public methods near the end forward to inherited update, delete and count helpers.
 */
package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

public final class EmailDatabase extends EasDatabase {
	private final String createPrefix = "create table ";
	private final String openParen = "(";

	/**
	 * Projection that queryMailList passes for list queries: names joined by commas with no
	 * spaces, leaving out the meeting, recurrence and signature columns.
	 */
	private final String emailColumns = "MAILID,DATE,sFROM,sTO,sCC,sBCC,sSUBJECT,sBODY,READ_STATUS,MAIL_CLASS,ATT_DETAILS,TRUNCATED,MAIL_SIZE,START_TIME,END_TIME,DSKEY,PRIORITY,FROM_SEARCH,FOLDER_NAME,FLAG,COLLECTIONID";

	/**
	 * Not used by the insert methods: each fills its own local arrays, so index i of columnNames
	 * names the column for index i of columnValues.
	 */
	static String[] columnNames = null;
	static String[] columnValues = null;

	/**
	 * Static, so every instance shares it; it stays null until loadQuickMessages reads the
	 * quick_messages string array resource.
	 */
	private static String[] quickMessages = null;

	public EmailDatabase(Context context) {
		super(context);
	}

	/**
	 * Seeds DB_EAS_QUICK_MESSAGES with one row per entry of the quick_messages resource. Any
	 * exception ends the loop silently, and rows already inserted stay in the table.
	 */
	private void loadQuickMessages(Context context) {
		try {
			String table = "DB_EAS_QUICK_MESSAGES";
			String[] columns = { "ID", "QUICK_MESSAGES_NAME" };
			String[] values = new String[2];
			quickMessages = context.getResources().getStringArray(R.array.quick_messages);
			for (int i = 0; i < quickMessages.length; i++) {
				// ID is the entry's position, so a three-entry array gives rows with IDs 0, 1 and
				// 2. The same values array is refilled on every pass.
				values[0] = new StringBuilder(String.valueOf(i)).toString();
				values[1] = quickMessages[i];
				insertValues(table, columns, values);
			}
		} catch (Exception ignored) {
		}
	}

	public final int countMails(String table) {
		return countAll(table);
	}

	public final Cursor queryMails(String table, String key, String value) {
		return selectEmailsSorted(table, key, value);
	}

	/**
	 * Creates the five per-account tables and, when needed, the shared quick-message table.
	 * createTables must run for an account before any insert or query uses that account's hashed
	 * table names.
	 */
	public final void createTables(Context context, String account) {
		// This email table has BODY_MORE but no ID or COMMAND column. The local-email table built
		// by sql4 repeats its columns without BODY_MORE, with a leading ID and a trailing COMMAND.
		String emailSql = "create table DB_EAS_EMAIL" + com.galmeren.eas.sorting.HashUtil.hashOf(account) + "(MAILID TEXT,DATE INTEGER(5),sFROM TEXT,sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT,BODY_MORE TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2))";

		String sql = "create table DB_EAS_READSTATUS" + com.galmeren.eas.sorting.HashUtil.hashOf(account) + "(MAILID TEXT, READ_STATUS TEXT, FLAG INTEGER(2))";

		String sql2 = "create table DB_EAS_DELETEDITEMS" + com.galmeren.eas.sorting.HashUtil.hashOf(account) + "(MAILID TEXT)";

		String sql3 = "create table DB_EAS_FOLDERS" + com.galmeren.eas.sorting.HashUtil.hashOf(account) + "(PARENTID TEXT,SERVERID TEXT,FOLDER_NAME TEXT,TYPE TEXT)";
		String sql4 = "create table DB_EAS_LOCAL_EMAIL" + com.galmeren.eas.sorting.HashUtil.hashOf(account) + "(ID INTEGER,MAILID TEXT,DATE INTEGER(5),sFROM TEXT,sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2), COMMAND TEXT)";
		// All statements share one try, so if one execRawSql call throws, the statements after it
		// are skipped and only the stack trace is printed.
		try {
			execRawSql(emailSql);
			execRawSql(sql);
			execRawSql(sql2);
			execRawSql(sql3);
			execRawSql(sql4);
			// This table name carries no account hash, so one copy serves every account. It is
			// created and seeded from resources only when tableExists returns false.
			if (!tableExists("create table DB_EAS_QUICK_MESSAGES(ID INTEGER(2), QUICK_MESSAGES_NAME TEXT)")) {
				execRawSql("create table DB_EAS_QUICK_MESSAGES(ID INTEGER(2), QUICK_MESSAGES_NAME TEXT)");
				this.loadQuickMessages(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one row built from mail into table. Index i of columnNames names the column for
	 * columnValues[i], so a new column needs the same index in both arrays and a larger length
	 * than 42. sBCC, ID and COMMAND are not written here.
	 */
	public final void insertMail(String table, com.galmeren.eas.sync.MailItem mail) {
		String[] columnNames = new String[42];
		String[] columnValues = new String[42];

		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "MAIL_SIZE";
		columnNames[41] = "FLAG";
		columnValues[0] = mail.getMailId();
		// Every value travels as a String, so numeric getters are converted with String.valueOf.
		columnValues[1] = String.valueOf(mail.getDate());
		// Only sFROM, sTO, sCC, sSUBJECT and sBODY depend on AppState.enabled. All other columns
		// are stored exactly as the getters return them.
		if (AppState.enabled) {
			columnValues[2] = AppState.encrypt(mail.getFrom());
			columnValues[3] = AppState.encrypt(mail.getTo());
			columnValues[4] = AppState.encrypt(mail.getCc());
			columnValues[5] = AppState.encrypt(mail.getSubject());
			columnValues[6] = AppState.encrypt(mail.getBody());
		} else {
			columnValues[2] = mail.getFrom();
			columnValues[3] = mail.getTo();
			columnValues[4] = mail.getCc();
			columnValues[5] = mail.getSubject();
			columnValues[6] = mail.getBody();
		}
		columnValues[7] = mail.getReadStatus();
		columnValues[8] = mail.getMailClass();
		columnValues[9] = mail.getAttDetails();
		columnValues[10] = mail.getTruncated();
		columnValues[11] = mail.getAllDayEvent();
		columnValues[12] = mail.getStartTime();
		columnValues[13] = mail.getEndTime();
		columnValues[14] = mail.getInstanceType();
		columnValues[15] = mail.getLocation();
		columnValues[16] = mail.getOrganizer();
		columnValues[17] = mail.getResponseRequested();
		columnValues[18] = mail.getSensitivity();
		columnValues[19] = mail.getBusyStatus();
		columnValues[20] = mail.getTimezone();
		columnValues[21] = mail.getReminder();
		columnValues[22] = mail.getCollectionId();
		columnValues[23] = String.valueOf(mail.getTypeOfSend());
		columnValues[24] = mail.getDsKey();
		columnValues[25] = String.valueOf(mail.getPriority());
		columnValues[26] = String.valueOf(mail.getFromSearch());
		columnValues[27] = mail.getRecursiveType();
		columnValues[28] = mail.getRecursiveInterval();
		columnValues[29] = mail.getRecursiveOccur();
		columnValues[30] = mail.getRecursiveDayWeek();
		columnValues[31] = mail.getRecursiveDayMonth();
		columnValues[32] = mail.getRecursiveWeekMonth();
		columnValues[33] = mail.getRecursiveMonthYear();
		columnValues[34] = mail.getRecursiveUntil();
		columnValues[35] = mail.getSignature();
		columnValues[36] = mail.getPlainText();
		columnValues[37] = String.valueOf(mail.getPlainCheck());
		columnValues[38] = mail.getFolderName();
		columnValues[39] = mail.getGlobalObjId();
		columnValues[40] = String.valueOf(mail.getMailSize());
		columnValues[41] = String.valueOf(mail.getFlag());
		insertValues(table, columnNames, columnValues);
	}

	/**
	 * Inserts a row whose column set matches the DB_EAS_LOCAL_EMAIL layout, adding sBCC, a
	 * folder-local ID and the given command text. It writes no FLAG value.
	 */
	public final void insertMailWithCommand(String table, com.galmeren.eas.sync.MailItem mail, String command) {
		String[] columnNames = new String[44];
		String[] columnValues = new String[44];

		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "sBCC";
		columnNames[41] = "ID";
		columnNames[42] = "MAIL_SIZE";
		columnNames[43] = "COMMAND";
		columnValues[0] = mail.getMailId();
		columnValues[1] = String.valueOf(mail.getDate());
		if (AppState.enabled) {
			columnValues[2] = AppState.encrypt(mail.getFrom());
			columnValues[3] = AppState.encrypt(mail.getTo());
			columnValues[4] = AppState.encrypt(mail.getCc());
			columnValues[5] = AppState.encrypt(mail.getSubject());
			columnValues[6] = AppState.encrypt(mail.getBody());
			// In this layout sBCC sits at index 40, after GLOBAL_OBJ_ID, and follows the same
			// encryption rule as the other address fields.
			columnValues[40] = AppState.encrypt(mail.getBcc());
		} else {
			columnValues[2] = mail.getFrom();
			columnValues[3] = mail.getTo();
			columnValues[4] = mail.getCc();
			columnValues[5] = mail.getSubject();
			columnValues[6] = mail.getBody();
			columnValues[40] = mail.getBcc();
		}
		columnValues[7] = mail.getReadStatus();
		columnValues[8] = mail.getMailClass();
		columnValues[9] = mail.getAttDetails();
		columnValues[10] = mail.getTruncated();
		columnValues[11] = mail.getAllDayEvent();
		columnValues[12] = mail.getStartTime();
		columnValues[13] = mail.getEndTime();
		columnValues[14] = mail.getInstanceType();
		columnValues[15] = mail.getLocation();
		columnValues[16] = mail.getOrganizer();
		columnValues[17] = mail.getResponseRequested();
		columnValues[18] = mail.getSensitivity();
		columnValues[19] = mail.getBusyStatus();
		columnValues[20] = mail.getTimezone();
		columnValues[21] = mail.getReminder();
		columnValues[22] = mail.getCollectionId();
		columnValues[23] = String.valueOf(mail.getTypeOfSend());
		columnValues[24] = mail.getDsKey();
		columnValues[25] = String.valueOf(mail.getPriority());
		columnValues[26] = String.valueOf(mail.getFromSearch());
		columnValues[27] = mail.getRecursiveType();
		columnValues[28] = mail.getRecursiveInterval();
		columnValues[29] = mail.getRecursiveOccur();
		columnValues[30] = mail.getRecursiveDayWeek();
		columnValues[31] = mail.getRecursiveDayMonth();
		columnValues[32] = mail.getRecursiveWeekMonth();
		columnValues[33] = mail.getRecursiveMonthYear();
		columnValues[34] = mail.getRecursiveUntil();
		columnValues[35] = mail.getSignature();
		columnValues[36] = mail.getPlainText();
		columnValues[37] = String.valueOf(mail.getPlainCheck());
		columnValues[38] = mail.getFolderName();
		columnValues[39] = mail.getGlobalObjId();
		// Drafts and outbox items get the next local ID of their folder
		int id = 0;
		// getFolderName must not be null here, because equalsIgnoreCase is called on it. Only the
		// two folder names below, in any letter case, get a computed ID.
		if (mail.getFolderName().equalsIgnoreCase("tab_personal_drafts") || mail.getFolderName().equalsIgnoreCase("tab_personal_outbox")) {
			// The new ID is one more than the folder's current maximum: if maxIdInFolder returns
			// 4, this row gets 5.
			id = maxIdInFolder(table, mail.getFolderName()) + 1;
		}
		// Rows in any other folder keep ID 0.
		columnValues[41] = new StringBuilder(String.valueOf(id)).toString();
		columnValues[42] = String.valueOf(mail.getMailSize());
		// The command string is stored unchanged and unencrypted.
		columnValues[43] = command;
		String logDetails = "emailBean.getSubject(): " + mail.getSubject() + " emailBean.getBody(): " + mail.getBody();
		insertValues(table, columnNames, columnValues);
	}

	/**
	 * Passes the emailColumns projection together with the key/value filter to
	 * selectEmailsInFolder.
	 */
	public final Cursor queryMailList(String table, String key, String value) {
		return selectEmailsInFolder(table, emailColumns, key, value);
	}

	/**
	 * Drops the five per-account tables that createTables builds, found by the same hashed names.
	 * The shared quick-message table is left in place. An exception stops the remaining drops
	 * silently.
	 */
	public final void dropMailTables(String account) {
		try {
			String sql = "DB_EAS_EMAIL" + com.galmeren.eas.sorting.HashUtil.hashOf(account);
			this.dropTable(sql);

			String sql2 = "DB_EAS_READSTATUS" + com.galmeren.eas.sorting.HashUtil.hashOf(account);
			this.dropTable(sql2);

			String sql3 = "DB_EAS_DELETEDITEMS" + com.galmeren.eas.sorting.HashUtil.hashOf(account);
			this.dropTable(sql3);

			String sql4 = "DB_EAS_FOLDERS" + com.galmeren.eas.sorting.HashUtil.hashOf(account);
			this.dropTable(sql4);

			String sql5 = "DB_EAS_LOCAL_EMAIL" + com.galmeren.eas.sorting.HashUtil.hashOf(account);
			this.dropTable(sql5);
		} catch (Exception ex) {
		}
	}

	/**
	 * Despite the name, this hands the built arrays to updateValues together with condition, so it
	 * changes existing rows rather than adding one. FLAG sits at index 40 and sBCC at 41.
	 * MAIL_SIZE, ID and COMMAND are not written.
	 */
	public final void insertMailWithFlag(String table, com.galmeren.eas.sync.MailItem mail, String condition) {
		String[] columnNames = new String[42];
		String[] columnValues = new String[42];
		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "FLAG";
		columnNames[41] = "sBCC";
		columnValues[0] = mail.getMailId();
		columnValues[1] = String.valueOf(mail.getDate());
		if (AppState.enabled) {
			columnValues[2] = AppState.encrypt(mail.getFrom());
			columnValues[3] = AppState.encrypt(mail.getTo());
			columnValues[4] = AppState.encrypt(mail.getCc());
			columnValues[5] = AppState.encrypt(mail.getSubject());
			columnValues[6] = AppState.encrypt(mail.getBody());
			columnValues[41] = AppState.encrypt(mail.getBcc());
		} else {
			columnValues[2] = mail.getFrom();
			columnValues[3] = mail.getTo();
			columnValues[4] = mail.getCc();
			columnValues[5] = mail.getSubject();
			columnValues[6] = mail.getBody();
			columnValues[41] = mail.getBcc();
		}
		columnValues[7] = mail.getReadStatus();
		columnValues[8] = mail.getMailClass();
		columnValues[9] = mail.getAttachmentDetails();
		columnValues[10] = mail.getTruncated();
		columnValues[11] = mail.getAllDayEvent();
		columnValues[12] = mail.getStartTime();
		columnValues[13] = mail.getEndTime();
		columnValues[14] = mail.getInstanceType();
		columnValues[15] = mail.getLocation();
		columnValues[16] = mail.getOrganizer();
		columnValues[17] = mail.getResponseRequested();
		columnValues[18] = mail.getSensitivity();
		columnValues[19] = mail.getBusyStatus();
		columnValues[20] = mail.getTimezone();
		columnValues[21] = mail.getReminder();
		columnValues[22] = mail.getCollectionId();
		columnValues[23] = String.valueOf(mail.getTypeOfSend());
		columnValues[24] = mail.getDsKey();
		columnValues[25] = String.valueOf(mail.getPriority());
		columnValues[26] = String.valueOf(mail.getFromSearch());
		columnValues[27] = mail.getRecursiveType();
		columnValues[28] = mail.getRecursiveInterval();
		columnValues[29] = mail.getRecursiveOccur();
		columnValues[30] = mail.getRecursiveDayWeek();
		columnValues[31] = mail.getRecursiveDayMonth();
		columnValues[32] = mail.getRecursiveWeekMonth();
		columnValues[33] = mail.getRecursiveMonthYear();
		columnValues[34] = mail.getRecursiveUntil();
		columnValues[35] = mail.getSignature();
		columnValues[36] = mail.getPlainText();
		columnValues[37] = String.valueOf(mail.getPlainCheck());
		columnValues[38] = mail.getFolderName();
		columnValues[39] = mail.getGlobalObjId();
		columnValues[40] = String.valueOf(mail.getFlag());
		updateValues(table, columnNames, columnValues, condition);
	}

	/**
	 * Writes nothing: it hands both column/value pairs to the inherited deleteByTwoColumns.
	 */
	public final void replaceRows(String table, String column1, String value1, String column2, String value2) {
		super.deleteByTwoColumns(table, column1, value1, column2, value2);
	}

	/**
	 * This four-argument overload forwards to updateValues with condition. The three-argument
	 * insertValues that the insert methods call is inherited.
	 */
	public final void insertValues(String table, String[] columns, String[] values, String condition) {
		super.updateValues(table, columns, values, condition);
	}

	/**
	 * Forwards to the inherited deleteByColumnEquals, so it removes rows rather than changing
	 * them.
	 */
	public final void updateRows(String table, String column, String value) {
		super.deleteByColumnEquals(table, column, value);
	}

	public final int countRows(String table, String column, String value) {
		return super.countMatching(table, column, value);
	}

	/**
	 * Counting by two column/value pairs, done by the inherited countByTwoColumns.
	 */
	public final int countRowsMatching(String table, String column1, String value1, String column2, String value2) {
		return super.countByTwoColumns(table, column1, value1, column2, value2);
	}
}
