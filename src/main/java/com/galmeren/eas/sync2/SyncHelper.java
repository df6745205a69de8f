package com.galmeren.eas.sync2;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.email.MailOps;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync.SyncManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * The static ActiveSync facade: provisioning, FolderSync, the Sync of mail, contacts, calendar and tasks, GAL and mail
 * search, attachments, sending mail and the operator's account lookup. The queue runs each request through
 * {@link #run(SyncRequest)}; screens call the members directly after {@link #initialize(Context, String)}. Failures
 * are thrown as SyncException.
 */
public final class SyncHelper {

	/** Set when the user leaves a list screen (back key or close), cleared by any other key. */
	public static boolean exitRequested = false;

	/**
	 * Address of the operator's account lookup server, e.g. "http://host:port"; when null, the preference SERVER of
	 * the EAS_LOOKUP preferences.
	 */
	public static String lookupServer = null;

	/** DB_EAS_SYNCKEY names, FolderSync types and Sync classes of the Inbox and the three PIM collections. */
	private static final String[] COLLECTIONS = { "Inbox", "Contacts", "Calendar", "Tasks" };
	private static final List<String> FOLDER_TYPES = Arrays.asList("2", "9", "8", "7");
	/** Tables (plus the account hash) of the PIM items, of their offline change log, and of their reminders. */
	private static final String[] MAIN = { "", "DB_EAS_CONTACT_REFERENCE", "DB_EAS_CALENDAR_MAIN", "DB_EAS_TASK_MAIN" };
	private static final String[] LOG = { "", "DB_EAS_CONTACT_REFERENCE", "DB_EAS_CALENDAR_TEMP", "DB_EAS_TASK_TEMP" };
	private static final String[] REMINDERS = { "", "", "DB_EAS_REMINDER", "DB_EAS_TASK_REM" };
	private static final String[] STATUS = { "", "STATUS", "EVENT_STATUS", "TASK_STATUS" };
	/** Namespace prefix of each class in requests, and the progress messages "syncing" and "sync key reset". */
	private static final String[] PREFIX = { "", "C", "K", "T" };
	private static final int[] SYNCING = { 0, 1, 8, 23 };
	private static final int[] RESET = { 0, 28, 29, 30 };
	/**
	 * COLUMN=element of each field, in the element order of the class: Body is the item's body, R: an element of its
	 * Recurrence.
	 */
	private static final String[] FIELDS = { "",
			"FNAME=C:FirstName MNAME=C:MiddleName LNAME=C:LastName JOBTITLE=C:JobTitle OFFICELOCATION=C:OfficeLocation "
					+ "COMPANYNAME=C:CompanyName FAX=C:BusinessFaxNumber HOME=C:HomePhoneNumber "
					+ "MOBILE=C:MobilePhoneNumber OTHER=C:Home2PhoneNumber WORK=C:BusinessPhoneNumber "
					+ "EMAIL1=C:Email1Address EMAIL2=C:Email2Address EMAIL3=C:Email3Address IM_ADDRESS=D:IMAddress "
					+ "WEBPAGE=C:WebPage HOMEADD_STREET=C:HomeStreet HOMEADD_CITY=C:HomeCity HOMEADD_STATE=C:HomeState "
					+ "HOMEADD_COUNTRY=C:HomeCountry HOMEADD_POSTALCODE=C:HomePostalCode WORKADD_STREET=C:BusinessStreet "
					+ "WORKADD_CITY=C:BusinessCity WORKADD_STATE=C:BusinessState WORKADD_COUNTRY=C:BusinessCountry "
					+ "WORKADD_POSTALCODE=C:BusinessPostalCode OTHERADD_STREET=C:OtherStreet OTHERADD_CITY=C:OtherCity "
					+ "OTHERADD_STATE=C:OtherState OTHERADD_COUNTRY=C:OtherCountry OTHERADD_POSTALCODE=C:OtherPostalCode "
					+ "NOTES=Body",
			"TIMEZONE=K:TimeZone ALL_DAY=K:AllDayEvent NOTES=Body BUSY_STATUS=K:BusyStatus "
					+ "ORGANIZER_NAME=K:OrganizerName ORGANIZER_EMAIL=K:OrganizerEmail TIMESTAMP=K:DtStamp "
					+ "ENDTIME=K:EndTime LOCATION=K:Location REMINDER=K:Reminder SENSITIVITY=K:Sensitivity "
					+ "TITLE=K:Subject STARTTIME=K:StartTime USERID=K:UID MEETING_STATUS=K:MeetingStatus "
					+ "RECUR_TYPE=R:Type RECUR_INTERVAL=R:Interval RECUR_OCCURRENCE=R:Occurrences "
					+ "RECUR_DAY_OF_WEEK=R:DayOfWeek RECUR_DAY_IN_MONTH=R:DayOfMonth RECUR_INSTANCE=R:WeekOfMonth "
					+ "RECUR_MONTH=R:MonthOfYear RECUR_UNTIL=R:Until",
			"NOTES=Body COMPLETE=T:Complete DATE_COMPLETED=T:DateCompleted DUE_DATE=T:DueDate "
					+ "UTC_DUE_DATE=T:UtcDueDate PRIORITY=T:Importance RECUR_TYPE=R:Type RECUR_START=R:Start "
					+ "RECUR_UNTIL=R:Until RECUR_OCCURRENCE=R:Occurrences RECUR_INTERVAL=R:Interval "
					+ "RECUR_DAY_IN_MONTH=R:DayOfMonth RECUR_DAY_OF_WEEK=R:DayOfWeek RECUR_INSTANCE=R:WeekOfMonth "
					+ "RECUR_MONTH=R:MonthOfYear REGENERATE=R:Regenerate DEAD_OCCUR=R:DeadOccur "
					+ "REMINDER_SET=T:ReminderSet REMINDER_TIME=T:ReminderTime SENSITIVITY=T:Sensitivity "
					+ "START_DATE=T:StartDate UTC_START_DATE=T:UtcStartDate SUBJECT=T:Subject" };
	/** Element names of a Sync reply that are never a field's text: an empty field is followed by one of them. */
	private static final HashSet<String> TAGS = new HashSet<String>(Arrays.asList(("Add Change Delete SoftDelete "
			+ "ServerId ClientId Status ApplicationData Commands Responses Collection MoreAvailable Body Type "
			+ "EstimatedDataSize Truncated Data BodyTruncated BodySize NativeBodyType Preview Recurrence Exceptions "
			+ "Attendees Attendee Categories Category Children FileAs Picture Rtf " + String.join(" ", FIELDS))
			.replaceAll("[A-Z_0-9]+=([A-Z]:)?", "").split(" ")));
	/** Elements of a GAL search result. */
	private static final List<String> GAL = Arrays.asList(("Result Properties Range Total Status DisplayName Phone "
			+ "Office Title Company Alias FirstName LastName HomePhone MobilePhone EmailAddress").split(" "));

	private static Context appContext;
	/** Accounts whose sync key table was looked at since they were last cleared. */
	private static final HashSet<String> prepared = new HashSet<String>();

	private SyncHelper() {
	}

	/** Keeps the application context the members work with (a null context keeps the one there is). */
	public static void initialize(final Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/** Keeps the application context; the first time for an account it creates the account's missing sync key table. */
	public static synchronized void initialize(final Context context, final String email) {
		initialize(context);
		if (email != null && prepared.add(email)) {
			final SyncKeyDao keys = new SyncKeyDao(appContext);
			try {
				if (!keys.tableExists("DB_EAS_SYNCKEY" + HashUtil.hashOf(email))) {
					keys.createSyncKeyTable(email);
				}
			} finally {
				keys.close();
			}
		}
	}

	/** Forgets the account (its tables are being dropped). */
	public static synchronized void clearAccount(final String email) {
		prepared.remove(email);
	}

	/**
	 * Does the work of a queued request: 100/101/144 provisioning, 106/145/151 mail of a folder (the Inbox unless
	 * named), 107/154 contacts, 147/150/156 calendar, 148/149/158 tasks.
	 */
	public static void run(final SyncRequest r) {
		initialize(r.context != null ? r.context : r.application != null ? r.application : r.appContext,
				r.account.getEmail());
		switch (r.command) {
		case 100:
		case 101:
		case 144:
			provision(r.account, r.progressHandler);
			break;
		case 106:
		case 145:
		case 151:
			syncFolder(r.account, r.folderName == null ? "Inbox" : r.folderName, r.folderId, r.progressHandler);
			break;
		case 107:
		case 154:
			syncCollection(r.account, r.progressHandler, 1);
			break;
		case 147:
		case 150:
		case 156:
			syncCollection(r.account, r.progressHandler, 2);
			break;
		case 148:
		case 149:
		case 158:
			syncCollection(r.account, r.progressHandler, 3);
			break;
		default:
			throw new SyncException("Invalid request");
		}
	}

	/** Whether the device has a connected network (true before any context is known: the request will tell). */
	public static boolean isNetworkAvailable() {
		if (appContext == null) {
			return true;
		}
		final NetworkInfo network = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Provisions the device: the protocol version, the Provision exchange of AccountManager (which stores the account
	 * and its policy), then FolderSync.
	 */
	public static void provision(final Account account, final Handler handler) {
		com.galmeren.eas.account.AccountManager.checkProtocolVersion(appContext, account);
		try {
			com.galmeren.eas.account.AccountManager.getInstance().handlePolicy(appContext, account, handler);
		} catch (final IOException | GeneralSecurityException e) {
			throw new SyncException(e.getMessage());
		}
		progress(handler, 14);
		syncFolders(account);
	}

	/** Syncs the mails of a folder: "Inbox", or a server folder with its id. */
	public static void syncFolder(final Account account, final String folderName, final String folderId,
			final Handler handler) {
		SyncManager.getInstanceFor(account.getEmail()).performSync(appContext, account, folderName,
				folderId == null ? "" : folderId, handler);
	}

	/** Syncs the account's contacts (see the PIM sync below). */
	public static void syncContacts(final Account account, final Handler handler) {
		syncCollection(account, handler, 1);
	}

	/** Syncs the account's calendar (see the PIM sync below). */
	public static void syncCalendar(final Account account, final Handler handler) {
		syncCollection(account, handler, 2);
	}

	/** Sends a mail (SendMail, SmartReply or SmartForward) with its attachments. */
	public static void sendMail(final Account account, final MailItem mail, final String action, final int saveSent,
			final ArrayList attachments) {
		SyncManager.sendWithAttachments(appContext, account, mail, action, saveSent, attachments);
	}

	/** Mails of a folder (and its subfolders when deep) received between the two times whose text holds subject. */
	public static Vector searchMail(final Context context, final Account account, final String folderId,
			final String startTime, final String endTime, final String subject, final boolean deep) {
		return SyncManager.getInstanceFor(account.getEmail()).search(context, account, folderId, startTime, endTime,
				subject, deep, 0);
	}

	/** Searches the global address list: the entries as contacts (name, e-mail, job, office, company, phones). */
	public static ArrayList searchGal(final Context context, final Account account, final String text) {
		initialize(context);
		final StringBuilder x = new StringBuilder("<Search xmlns=\"Search:\"><Store><Name>GAL</Name>");
		tag(x, "Query", text);
		final Vector reply = send(account, "Search",
				x.append("<Options><Range>0-99</Range></Options></Store></Search>").toString());
		check(reply);
		final ArrayList<Contact> found = new ArrayList<Contact>();
		for (int i = 0; i < reply.size(); i++) {
			final String name = (String) reply.get(i);
			if ("Properties".equals(name)) {
				found.add(new Contact());
			} else if (!found.isEmpty() && GAL.contains(name) && i + 1 < reply.size() && !GAL.contains(reply.get(i + 1))) {
				final Contact c = found.get(found.size() - 1);
				final String v = (String) reply.get(++i);
				if ("DisplayName".equals(name)) {
					c.setDisplayName(v);
				} else if ("FirstName".equals(name)) {
					c.setFirstName(v);
				} else if ("LastName".equals(name)) {
					c.setLastName(v);
				} else if ("EmailAddress".equals(name)) {
					c.setEmail1(v);
				} else if ("Title".equals(name)) {
					c.setJobTitle(v);
				} else if ("Company".equals(name)) {
					c.setCompanyName(v);
				} else if ("Office".equals(name)) {
					c.setOfficeLocation(v);
				} else if (name.endsWith("Phone")) {
					c.setPhone("HomePhone".equals(name) ? 2 : "MobilePhone".equals(name) ? 3 : 5, v);
				}
			}
		}
		return found;
	}

	/**
	 * Fetches an attachment by its file reference (ItemOperations) and stores it for the mail under the name.
	 *
	 * @return false when the server sent no content or the download was cancelled
	 */
	public static boolean fetchAttachment(final Account account, final String name, final String reference,
			final int size, final String mailId) {
		final PingSender sender = new PingSender();
		sender.prepare();
		ProvisionHelper.prepare();
		final StringBuilder x = new StringBuilder(
				"<ItemOperations xmlns=\"ItemOperations:\" xmlns:B=\"AirSyncBase:\"><Fetch><Store>Mailbox</Store>");
		tag(x, "B:FileReference", reference);
		final Vector reply = sender.sendRequest(appContext, account, "ItemOperations",
				ProvisionHelper.encode(x.append("</Fetch></ItemOperations>").toString()));
		if (reply == null || reply.isEmpty()) {
			return false;
		}
		try {
			return MailOps.saveAttachment(mailId,
					new ByteArrayInputStream(Base64.decode((String) reply.get(0), Base64.DEFAULT)), name, size);
		} catch (final IOException e) {
			throw new SyncException(e.getMessage());
		}
	}

	/** Asks the operator's lookup server for the account of a phone: its reply text ("OK|Ver:..|..." or an error). */
	public static String queryAccount(final String phone, final String operator) {
		String server = lookupServer;
		if (server == null && appContext != null) {
			server = appContext.getSharedPreferences("EAS_LOOKUP", Context.MODE_PRIVATE).getString("SERVER", null);
		}
		if (server == null) {
			throw new SyncException("No response from server, try again later");
		}
		try {
			final HttpURLConnection c = (HttpURLConnection) new URL(server + "/lookup?phone="
					+ URLEncoder.encode(String.valueOf(phone), "UTF-8") + "&operator="
					+ URLEncoder.encode(String.valueOf(operator), "UTF-8")).openConnection();
			try {
				return IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8);
			} finally {
				c.disconnect();
			}
		} catch (final IOException e) {
			throw new SyncException("No response from server, try again later");
		}
	}

	/**
	 * FolderSync from scratch: replaces the account's DB_EAS_FOLDERS rows and records the ids of the Inbox, Contacts,
	 * Calendar and Tasks in DB_EAS_SYNCKEY (a new or moved collection starts at sync key "0").
	 */
	private static void syncFolders(final Account account) {
		final Vector reply = send(account, "FolderSync",
				"<FolderSync xmlns=\"FolderHierarchy:\"><SyncKey>0</SyncKey></FolderSync>");
		check(reply);
		final String email = account.getEmail(), table = "DB_EAS_FOLDERS" + HashUtil.hashOf(email);
		final EmailDatabase folders = new EmailDatabase(appContext);
		final SyncKeyDao keys = new SyncKeyDao(appContext);
		try {
			folders.deleteAllRows(table);
			for (int i = reply.indexOf("Add"); i >= 0; i = reply.indexOf("Add", i + 1)) {
				final String id = value(reply, reply.indexOf("ServerId", i)), type = value(reply, reply.indexOf("Type", i));
				folders.insertValues(table, new String[] { "PARENTID", "SERVERID", "FOLDER_NAME", "TYPE" }, new String[] {
						value(reply, reply.indexOf("ParentId", i)), id, value(reply, reply.indexOf("DisplayName", i)), type });
				final int c = FOLDER_TYPES.indexOf(type);
				final String[] state = c < 0 ? null : state(email, COLLECTIONS[c]);
				if (c >= 0 && state == null) {
					keys.insertSyncKey(new String[] { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY", "INIT_SYNC",
							"LAST_SYNC", "ERROR" }, new String[] { id, COLLECTIONS[c], "0", now(), "", "" }, email);
				} else if (c >= 0 && !id.equals(state[0])) {
					keys.updateSyncKey(COLLECTIONS[c], new String[] { "COLLECTION_ID", "COLLECTION_KEY" },
							new String[] { id, "0" }, email);
				}
			}
		} finally {
			folders.close();
			keys.close();
		}
	}

	/**
	 * Syncs a PIM collection (1 contacts, 2 calendar, 3 tasks): a new sync key first, then rounds that send the local
	 * changes and store the server's until none are left. Contacts with an empty server id are added, with STATUS 1
	 * changed, with STATUS 2 deleted; calendar and task changes come from their TEMP log (OFF_TYPE "Delete" deletes,
	 * an empty server id adds - one per round, as the new id is given to the item without one).
	 */
	private static void syncCollection(final Account account, final Handler handler, final int kind) {
		final String email = account.getEmail(), hash = String.valueOf(HashUtil.hashOf(email));
		String[] state = state(email, COLLECTIONS[kind]);
		if (state == null) {
			syncFolders(account);
			state = state(email, COLLECTIONS[kind]);
			if (state == null) {
				throw new SyncException("Synchronization not enabled");
			}
		}
		progress(handler, SYNCING[kind]);
		String key = state[1].length() == 0 ? "0" : state[1];
		final EasDatabase db = new EasDatabase(appContext);
		final SyncKeyDao keys = new SyncKeyDao(appContext);
		try {
			for (boolean again = true; again && !EASSync.suppressAlerts;) {
				final boolean first = "0".equals(key);
				final StringBuilder commands = new StringBuilder();
				final List<String[]> sent = first ? new ArrayList<String[]>()
						: changes(db, kind, LOG[kind] + hash, "2.5".equals(account.getProtocolVersion()), commands);
				final Vector reply = send(account, "Sync", sync(account, kind, state[0], key, commands));
				if ("3".equals(value(reply, reply.indexOf("Status"))) && !first) {
					progress(handler, RESET[kind]);
					key = "0";
					continue;
				}
				check(reply);
				key = value(reply, reply.indexOf("SyncKey"));
				applied(db, kind, hash, reply, sent);
				store(db, kind, MAIN[kind] + hash, reply);
				keys.updateSyncKey(COLLECTIONS[kind], new String[] { "COLLECTION_KEY",
						"LAST_SYNC", "ERROR" }, new String[] { key, now(), "" }, email);
				again = first || reply.contains("MoreAvailable") || kind > 1 && !sent.isEmpty() && "Add".equals(sent.get(0)[0]);
			}
		} finally {
			db.close();
			keys.close();
		}
	}

	/** Sync request of a PIM collection; changes and commands only once the collection has a sync key. */
	private static String sync(final Account account, final int kind, final String id, final String key,
			final CharSequence commands) {
		final StringBuilder x = new StringBuilder("<Sync xmlns=\"AirSync:\" xmlns:B=\"AirSyncBase:\" xmlns:C=\"Contacts:\" "
				+ "xmlns:D=\"Contacts2:\" xmlns:K=\"Calendar:\" xmlns:T=\"Tasks:\"><Collections><Collection>");
		final boolean v25 = "2.5".equals(account.getProtocolVersion());
		if (v25) {
			tag(x, "Class", COLLECTIONS[kind]);
		}
		tag(x, "SyncKey", key);
		tag(x, "CollectionId", id);
		if (!"0".equals(key)) {
			x.append("<GetChanges/><WindowSize>50</WindowSize>");
			x.append(v25 ? "" : "<Options><B:BodyPreference><B:Type>1</B:Type></B:BodyPreference></Options>");
			x.append(commands.length() > 0 ? "<Commands>" + commands + "</Commands>" : "");
		}
		return x.append("</Collection></Collections></Sync>").toString();
	}

	/** Writes the Sync commands of the local changes; returns { command, local id } of each one written, an add first. */
	private static List<String[]> changes(final EasDatabase db, final int kind, final String log, final boolean v25,
			final StringBuilder commands) {
		final List<String[]> sent = new ArrayList<String[]>();
		final Cursor c = db.selectAll(log);
		try {
			while (c.moveToNext()) {
				final String id = text(c, kind == 1 ? "_id" : "CLIENTID"), serverId = text(c, "SERVERID");
				final String op = kind == 1 ? "2".equals(text(c, "STATUS")) ? "Delete" : serverId.length() == 0 ? "Add"
						: "1".equals(text(c, "STATUS")) ? "Change" : null
						: "Delete".equals(text(c, "OFF_TYPE")) ? "Delete" : serverId.length() == 0 ? "Add" : "Change";
				if (op == null || kind > 1 && "Add".equals(op) && !sent.isEmpty() && "Add".equals(sent.get(0)[0])) {
					continue;
				}
				commands.append('<').append(op).append('>');
				tag(commands, "Add".equals(op) ? "ClientId" : "ServerId", "Add".equals(op) ? id : serverId);
				if (!"Delete".equals(op)) {
					commands.append("<ApplicationData>").append(data(c, kind, v25)).append("</ApplicationData>");
				}
				commands.append("</").append(op).append('>');
				sent.add("Add".equals(op) ? 0 : sent.size(), new String[] { op, id });
			}
		} finally {
			c.close();
		}
		return sent;
	}

	/** ApplicationData of a local row: its non-empty fields, the body in the form of the protocol version. */
	private static String data(final Cursor c, final int kind, final boolean v25) {
		final StringBuilder x = new StringBuilder(), recurrence = new StringBuilder();
		final String p = PREFIX[kind];
		for (final String field : FIELDS[kind].split(" ")) {
			final String element = field.substring(field.indexOf('=') + 1), column = field.substring(0, field.indexOf('='));
			// TaskDao stores SUBJECT and NOTES encoded, CalendarDatabase the organizer, LOCATION and NOTES; decode
			// hands plain text back as it is.
			final String v = kind == 3 && column.matches("SUBJECT|NOTES")
					|| kind == 2 && column.matches("ORGANIZER_.*|LOCATION|NOTES") ? AppState.decode(text(c, column))
							: text(c, column);
			if (v.length() == 0) {
				continue;
			} else if ("Body".equals(element)) {
				x.append(v25 ? "<" + p + ":Body>" : "<B:Body><B:Type>1</B:Type><B:Data>");
				tag(x, null, v);
				x.append(v25 ? "</" + p + ":Body>" : "</B:Data></B:Body>");
			} else if (element.startsWith("R:")) {
				tag(recurrence, p + element.substring(1), v);
			} else {
				tag(x, element, v);
			}
		}
		// A Recurrence needs its Type: a task's Regenerate and DeadOccur alone are not one.
		return recurrence.length() == 0 || text(c, "RECUR_TYPE").length() == 0 ? x.toString()
				: x.append('<').append(p).append(":Recurrence>").append(recurrence).append("</").append(p)
						.append(":Recurrence>").toString();
	}

	/**
	 * Takes in what the server accepted: an added item gets its new server id, then a sent contact is in step
	 * (STATUS 0) or gone when deleted, and a sent calendar or task change leaves the log.
	 */
	private static void applied(final EasDatabase db, final int kind, final String hash, final Vector reply,
			final List<String[]> sent) {
		final String main = MAIN[kind] + hash;
		final int responses = reply.indexOf("Responses");
		for (int i = responses; i >= 0 && (i = reply.indexOf("ClientId", i + 1)) >= 0;) {
			if (i + 3 < reply.size() && "ServerId".equals(reply.get(i + 2))) {
				final String serverId = (String) reply.get(i + 3);
				if (kind == 1) {
					db.updateWhereInTransaction("_id", value(reply, i), main, new String[] { "SERVERID", "STATUS" },
							new String[] { serverId, "0" });
				} else {
					// One Add goes out in a round, the oldest logged: its row is the oldest one without a server id, and
					// its reminders are those without one under the same title.
					final String title = kind == 2 ? "TITLE" : "SUBJECT";
					final String[] added = oldestWithoutServerId(db, main, title);
					db.updateWhereInTransaction("rowid", added[0], main, new String[] { "SERVERID", STATUS[kind] },
							new String[] { serverId, "0" });
					for (String[] reminder; added[1] != null
							&& added[1].equals((reminder = oldestWithoutServerId(db, REMINDERS[kind] + hash, title))[1]);) {
						db.updateWhereInTransaction("rowid", reminder[0], REMINDERS[kind] + hash,
								new String[] { "SERVERID" }, new String[] { serverId });
					}
				}
			}
		}
		for (final String[] change : sent) {
			if (kind > 1 || "Delete".equals(change[0])) {
				db.deleteByColumnEquals(kind == 1 ? main : LOG[kind] + hash, kind == 1 ? "_id" : "CLIENTID", change[1]);
			} else if ("Change".equals(change[0])) {
				db.updateWhereInTransaction("_id", change[1], main, new String[] { "STATUS" }, new String[] { "0" });
			}
		}
	}

	/** { rowid, title } of the oldest row of the table without a server id; { "", null } when there is none. */
	private static String[] oldestWithoutServerId(final EasDatabase db, final String table, final String title) {
		final Cursor c = db.selectColumns(table, new String[] { "rowid", "SERVERID", title });
		try {
			while (c.moveToNext()) {
				if (text(c, "SERVERID").length() == 0) {
					return new String[] { c.getString(0), text(c, title) };
				}
			}
			return new String[] { "", null };
		} finally {
			c.close();
		}
	}

	/**
	 * Stores the Commands of a Sync reply: each Add or Change writes the item's row (found by server id), each
	 * Delete removes it. Fields of exceptions of a recurrence are not read.
	 */
	private static void store(final EasDatabase db, final int kind, final String main, final Vector reply) {
		final String[] fields = FIELDS[kind].split(" ");
		final List<String> columns = new ArrayList<String>(), values = new ArrayList<String>();
		String op = null, serverId = null, box = "";
		for (int i = reply.indexOf("Commands") + 1; i > 0 && i <= reply.size(); i++) {
			final String name = i < reply.size() ? (String) reply.get(i) : "Responses";
			if (Arrays.asList("Add", "Change", "Delete", "SoftDelete", "Responses", "Collection").contains(name)) {
				write(db, kind, main, op, serverId, columns, values);
				op = name;
				serverId = null;
				box = "";
				columns.clear();
				values.clear();
				if ("Responses".equals(name) || "Collection".equals(name)) {
					break;
				}
			} else if ("ServerId".equals(name) && serverId == null) {
				serverId = value(reply, i++);
			} else if ("Recurrence".equals(name) || "Body".equals(name) || "Exceptions".equals(name)) {
				box = name;
			}
			final String element = "Data".equals(name) ? "Body" : name;
			for (final String field : fields) {
				final String e = field.substring(field.indexOf('=') + 1);
				if (!"Exceptions".equals(box) && e.substring(e.indexOf(':') + 1).equals(element)
						&& (!e.startsWith("R:") || "Recurrence".equals(box)) && i + 1 < reply.size()
						&& !TAGS.contains(reply.get(i + 1))) {
					columns.add(field.substring(0, field.indexOf('=')));
					values.add((String) reply.get(++i));
					break;
				}
			}
		}
	}

	/** Writes or deletes the row of one item of a Sync reply. */
	private static void write(final EasDatabase db, final int kind, final String main, final String op,
			final String serverId, final List<String> columns, final List<String> values) {
		if (op == null || serverId == null) {
			return;
		}
		if (op.endsWith("Delete")) {
			db.deleteByColumnEquals(main, "SERVERID", serverId);
			return;
		}
		columns.add("SERVERID");
		values.add(serverId);
		columns.add(STATUS[kind]);
		values.add("0");
		// a calendar field the item does not send is "": the calendar's queries find one-off events by RECUR_TYPE=''
		for (final String field : kind == 2 ? FIELDS[kind].split(" ") : new String[0]) {
			if (!columns.contains(field.substring(0, field.indexOf('=')))) {
				columns.add(field.substring(0, field.indexOf('=')));
				values.add("");
			}
		}
		final String[] c = columns.toArray(new String[0]), v = values.toArray(new String[0]);
		if (db.countMatching(main, "SERVERID", serverId) > 0) {
			db.updateWhereInTransaction("SERVERID", serverId, main, c, v);
		} else {
			db.insertValues(main, c, v);
		}
	}

	/** { COLLECTION_ID, COLLECTION_KEY } of a DB_EAS_SYNCKEY row, or null when the account has none. */
	private static String[] state(final String email, final String name) {
		final SyncKeyDao keys = new SyncKeyDao(appContext);
		try {
			final Cursor c = keys.selectByEquals("DB_EAS_SYNCKEY" + HashUtil.hashOf(email), "COLLECTION_NAME", name);
			try {
				return c.moveToLast() ? new String[] { text(c, "COLLECTION_ID"), text(c, "COLLECTION_KEY") } : null;
			} finally {
				c.close();
			}
		} finally {
			keys.close();
		}
	}

	/** Sends the XML text of a command; a reply is required. */
	private static Vector send(final Account account, final String command, final String xml) {
		ProvisionHelper.prepare();
		final Vector reply = new PingSender().sendRequest(appContext, account, command, ProvisionHelper.encode(xml));
		if (reply == null || reply.isEmpty()) {
			throw new SyncException("No response from server, try again later");
		}
		return reply;
	}

	/** Throws unless the first Status of the reply is 1. */
	private static void check(final Vector reply) {
		final String status = value(reply, reply.indexOf("Status"));
		if (!"1".equals(status)) {
			throw new SyncException("Server status " + status);
		}
	}

	/** The element after index i ("" if none). */
	private static String value(final Vector reply, final int i) {
		return i >= 0 && i + 1 < reply.size() ? (String) reply.get(i + 1) : "";
	}

	/** A column's text ("" when missing or null). */
	private static String text(final Cursor c, final String column) {
		final int i = c.getColumnIndex(column);
		return i < 0 || c.getString(i) == null ? "" : c.getString(i);
	}

	private static String now() {
		return ConfigManager.getInstance(appContext).formatTime(System.currentTimeMillis(), true);
	}

	private static void progress(final Handler handler, final int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** Appends an element with the escaped value as its text (the text alone when name is null). */
	private static void tag(final StringBuilder x, final String name, final String value) {
		if (name != null) {
			x.append('<').append(name).append('>');
		}
		x.append(value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		if (name != null) {
			x.append("</").append(name).append('>');
		}
	}
}
