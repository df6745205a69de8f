package com.galmeren.eas.request;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.sorting.HashUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds what the client sends: the XML text of an ActiveSync command for the account's protocol version ("2.5" or
 * "12.x"), which ProvisionHelper.encode turns into WBXML, and the MIME text of a meeting reply. Folder ids and sync
 * keys come from DB_EAS_SYNCKEY, the mail filter and the synced collections from DB_EAS_SETTINGS.
 */
public final class PolicyBuilder {

	/** Mails per Sync response. */
	private static final String WINDOW_SIZE = "25";
	/** Body size of a mail in a Sync or Search response on 12.x. */
	private static final String TRUNCATION_SIZE = "5120";
	/** DB_EAS_SYNCKEY names, Ping classes and COLLECTION setting values of the folders Ping watches. */
	private static final String[] PING_NAMES = { "Inbox", "Contacts", "Calendar", "Tasks" };
	private static final String[] PING_CLASSES = { "Email", "Contacts", "Calendar", "Tasks" };
	private static final String[] PING_SETTINGS = { "EMAIL", "CONTACT", "CALENDAR", "TASKS" };
	/** Oof audiences, in the order of the enabled flags of buildSettingsUpdate. */
	private static final String[] OOF_AUDIENCES = { "AppliesToInternal", "AppliesToExternalKnown",
			"AppliesToExternalUnknown" };
	/** iCalendar PARTSTAT and subject prefix of a meeting reply, for the responses 4, 5 and 6. */
	private static final String[] REPLY_STATES = { "ACCEPTED", "TENTATIVE", "DECLINED" };
	private static final String[] REPLY_PREFIXES = { "Accepted: ", "Tentative: ", "Declined: " };

	private static PolicyBuilder instance;

	public static synchronized PolicyBuilder getInstance() {
		if (instance == null) {
			instance = new PolicyBuilder();
		}
		return instance;
	}

	/** Provision request; when the account holds a policy key, it acknowledges that policy (Status 1). */
	public String buildPolicy(final Account account) {
		final StringBuilder x = new StringBuilder("<Provision xmlns=\"Provision:\"><Policies><Policy>");
		tag(x, "PolicyType", is25(account) ? "MS-WAP-Provisioning-XML" : "MS-EAS-Provisioning-WBXML");
		if (account.getPolicy() != null && account.getPolicy().length() > 0) {
			tag(x, "PolicyKey", account.getPolicy());
			tag(x, "Status", "1");
		}
		return x.append("</Policy></Policies></Provision>").toString();
	}

	/** Provision request that acknowledges a remote wipe. */
	public String buildWipePolicy(final Account account) {
		return "<Provision xmlns=\"Provision:\"><RemoteWipe><Status>1</Status></RemoteWipe></Provision>";
	}

	/**
	 * Ping request over the Inbox, Contacts, Calendar and Tasks folders that the COLLECTION setting selects and that
	 * are synced (sync key other than "0"); a folder whose flag tells of a sync key mismatch is left out.
	 */
	public String build(final Context context, final boolean inboxMismatch, final boolean contactsMismatch,
			final boolean calendarMismatch, final boolean tasksMismatch, final Account account) {
		final boolean[] mismatch = { inboxMismatch, contactsMismatch, calendarMismatch, tasksMismatch };
		final String[] settings = row(context, "DB_EAS_SETTINGS" + HashUtil.hashOf(account.getEmail()), null, null,
				"COLLECTION");
		final String selected = "," + (settings == null ? "" : settings[0].toUpperCase(Locale.US)) + ",";
		final boolean noTasks = account.getAccountType() == 14 || account.getAccountType() == 15;
		final StringBuilder folders = new StringBuilder();
		for (int i = 0; i < PING_NAMES.length; i++) {
			if (mismatch[i] || !selected.contains("," + PING_SETTINGS[i] + ",") || (i == 3 && noTasks)) {
				continue;
			}
			final String[] state = row(context, "DB_EAS_SYNCKEY" + HashUtil.hashOf(account.getEmail()),
					"COLLECTION_NAME", PING_NAMES[i], "COLLECTION_ID", "COLLECTION_KEY");
			if (state != null && state[0].length() > 0 && !"0".equals(state[1])) {
				folders.append("<Folder>");
				tag(folders, "Id", state[0]);
				tag(folders, "Class", PING_CLASSES[i]);
				folders.append("</Folder>");
			}
		}
		final StringBuilder x = new StringBuilder("<Ping xmlns=\"Ping:\">");
		tag(x, "HeartbeatInterval", String.valueOf(PingService.pingInterval));
		if (folders.length() > 0) {
			x.append("<Folders>").append(folders).append("</Folders>");
		}
		return x.append("</Ping>").toString();
	}

	/**
	 * Initial Sync (SyncKey 0) of a mail folder: folderName "Inbox" or a server folder, folderId its server id (when
	 * empty, the id stored for the folder).
	 */
	public String buildSyncRequest(final Context context, final String folderName, final String folderId,
			final Account account) {
		final String id = folderId != null && folderId.length() > 0 ? folderId
				: mailState(context, account, folderName, folderId)[0];
		return sync(account, id, "0", "", null);
	}

	/** Sync of the changes of a mail folder (see the initial Sync) with its stored sync key and the mail filter. */
	public String buildSyncRequest(final Context context, final Account account, final String folderName,
			final String folderId) {
		final String[] state = mailState(context, account, folderName, folderId);
		final StringBuilder options = new StringBuilder("<GetChanges/>");
		tag(options, "WindowSize", WINDOW_SIZE);
		options.append("<Options>");
		tag(options, "FilterType", filter(context, account));
		options.append(is25(account) ? "<Truncation>1</Truncation><MIMESupport>0</MIMESupport>"
				: "<B:BodyPreference><B:Type>1</B:Type><B:TruncationSize>" + TRUNCATION_SIZE
						+ "</B:TruncationSize></B:BodyPreference>");
		return sync(account, state[0], state[1], options.append("</Options>").toString(), null);
	}

	/** GetItemEstimate of a mail folder (see the initial Sync) with its stored sync key and the mail filter. */
	public String buildEstimateRequest(final Context context, final String folderName, final String folderId,
			final Account account) {
		final String[] state = mailState(context, account, folderName, folderId);
		final StringBuilder x = new StringBuilder(
				"<GetItemEstimate xmlns=\"GetItemEstimate:\" xmlns:A=\"AirSync:\"><Collections><Collection>");
		if (is25(account)) {
			tag(x, "Class", "Email");
			tag(x, "CollectionId", state[0]);
			tag(x, "A:FilterType", filter(context, account));
			tag(x, "A:SyncKey", state[1]);
		} else {
			tag(x, "A:SyncKey", state[1]);
			tag(x, "CollectionId", state[0]);
			tag(x, "A:FilterType", filter(context, account));
		}
		return x.append("</Collection></Collections></GetItemEstimate>").toString();
	}

	/** Sync of the Inbox that sends the read states (and on 12.x the flags) kept in DB_EAS_READSTATUS. */
	public String buildStatusRequest(final Context context, final Account account) {
		final String now = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		final StringBuilder changes = new StringBuilder();
		for (final String[] mail : rows(context, "DB_EAS_READSTATUS" + HashUtil.hashOf(account.getEmail()), null,
				null, "MAILID", "READ_STATUS", "FLAG")) {
			changes.append("<Change>");
			tag(changes, "ServerId", mail[0]);
			changes.append("<ApplicationData>");
			if (mail[1].length() > 0) {
				tag(changes, "E:Read", mail[1]);
			}
			if (!is25(account)) {
				final String flag = mail[2].length() > 0 ? mail[2] : "0";
				if ("0".equals(flag)) {
					changes.append("<E:Flag/>");
				} else {
					changes.append("<E:Flag>");
					tag(changes, "E:FlagStatus", flag);
					changes.append("1".equals(flag) ? "<E:CompleteTime>" + now + "</E:CompleteTime><T:DateCompleted>"
							+ now + "</T:DateCompleted>" : "<E:FlagType>Flag for follow up</E:FlagType>");
					changes.append("</E:Flag>");
				}
			}
			changes.append("</ApplicationData></Change>");
		}
		final String[] state = mailState(context, account, "Inbox", null);
		return sync(account, state[0], state[1], "", changes.toString());
	}

	/** Sync of the Inbox that deletes the mails kept in DB_EAS_DELETEDITEMS. */
	public String buildDeleteRequest(final Context context, final Account account) {
		final StringBuilder deletes = new StringBuilder();
		for (final String[] mail : rows(context, "DB_EAS_DELETEDITEMS" + HashUtil.hashOf(account.getEmail()), null,
				null, "MAILID")) {
			deletes.append("<Delete>");
			tag(deletes, "ServerId", mail[0]);
			deletes.append("</Delete>");
		}
		final String[] state = mailState(context, account, "Inbox", null);
		return sync(account, state[0], state[1], "", deletes.toString());
	}

	/** Fetch of a whole mail with a body of the given AirSyncBase type (see the 6-argument form). */
	public String buildItemRequest(final Context context, final Account account, final String collectionId,
			final String serverId, final String contentType) {
		return buildItemRequest(context, account, collectionId, serverId, "0", contentType);
	}

	/**
	 * Fetch of a whole mail: ItemOperations on 12.x with a body of AirSyncBase type contentType, Sync Fetch without
	 * truncation on 2.5. A type other than "0" or "" marks a mail found by Search, fetched by its LongId (12.x).
	 */
	public String buildItemRequest(final Context context, final Account account, final String collectionId,
			final String serverId, final String type, final String contentType) {
		if (is25(account)) {
			String[] state = row(context, "DB_EAS_SYNCKEY" + HashUtil.hashOf(account.getEmail()), "COLLECTION_ID",
					collectionId, "COLLECTION_ID", "COLLECTION_KEY");
			if (state == null) {
				state = mailState(context, account, "SFolders", collectionId);
			}
			final StringBuilder fetch = new StringBuilder("<Fetch>");
			tag(fetch, "ServerId", serverId);
			return sync(account, collectionId, state[1],
					"<Options><Truncation>8</Truncation><MIMESupport>0</MIMESupport></Options>",
					fetch.append("</Fetch>").toString());
		}
		final StringBuilder x = new StringBuilder("<ItemOperations xmlns=\"ItemOperations:\" xmlns:A=\"AirSync:\" "
				+ "xmlns:B=\"AirSyncBase:\" xmlns:S=\"Search:\"><Fetch><Store>Mailbox</Store>");
		if (type == null || type.length() == 0 || "0".equals(type)) {
			tag(x, "A:CollectionId", collectionId);
			tag(x, "A:ServerId", serverId);
		} else {
			tag(x, "S:LongId", serverId);
		}
		x.append("<Options><B:BodyPreference>");
		tag(x, "B:Type", contentType);
		return x.append("</B:BodyPreference></Options></Fetch></ItemOperations>").toString();
	}

	/** Settings request that reads the Out of Office settings. */
	public String buildSettingsRequest() {
		return "<Settings xmlns=\"Settings:\"><Oof><Get><BodyType>Text</BodyType></Get></Oof></Settings>";
	}

	/**
	 * Settings request that sets Out of Office: oofState 0 off, 1 on, 2 from startTime to endTime; the internal message
	 * goes to senders inside, the external one to known and unknown senders outside; enabled holds the Enabled values
	 * of these three audiences.
	 */
	public String buildSettingsUpdate(final String oofState, final String internalMessage,
			final String externalMessage, final int[] enabled, final String endTime, final String startTime) {
		final StringBuilder x = new StringBuilder("<Settings xmlns=\"Settings:\"><Oof><Set>");
		tag(x, "OofState", oofState);
		if ("2".equals(oofState)) {
			tag(x, "StartTime", startTime);
			tag(x, "EndTime", endTime);
		}
		for (int i = 0; i < OOF_AUDIENCES.length; i++) {
			x.append("<OofMessage><").append(OOF_AUDIENCES[i]).append("/>");
			tag(x, "Enabled", String.valueOf(enabled[i]));
			tag(x, "ReplyMessage", i == 0 ? internalMessage : externalMessage);
			tag(x, "BodyType", "Text");
			x.append("</OofMessage>");
		}
		return x.append("</Set></Oof></Settings>").toString();
	}

	/** MeetingResponse to the meeting request serverId in the Inbox: response 1 accept, 2 tentative, 3 decline. */
	public static String buildMeetingResponse(final Context context, final int response, final String serverId,
			final String email) {
		final String[] inbox = row(context, "DB_EAS_SYNCKEY" + HashUtil.hashOf(email), "COLLECTION_NAME", "Inbox",
				"COLLECTION_ID");
		final StringBuilder x = new StringBuilder("<MeetingResponse xmlns=\"MeetingResponse:\"><Request>");
		tag(x, "UserResponse", String.valueOf(response));
		tag(x, "CollectionId", inbox == null ? "" : inbox[0]);
		tag(x, "RequestId", serverId);
		return x.append("</Request></MeetingResponse>").toString();
	}

	/**
	 * MIME text of the reply to a meeting organizer: response 4 accepted, 5 tentative, 6 declined, as an iCalendar
	 * REPLY for the meeting uid.
	 */
	public String buildSendRequest(final Context context, final Account account, final CalendarEvent event,
			final int response, final Object uid) {
		final int i = response - 4;
		final StringBuilder x = new StringBuilder();
		x.append("From: ").append(account.getEmail()).append("\r\nTo: ").append(event.getOrganizerEmail());
		x.append("\r\nSubject: ").append((REPLY_PREFIXES[i] + event.getTitle()).replaceAll("[\r\n]+", " "));
		x.append("\r\nMIME-Version: 1.0\r\nContent-Type: text/calendar; method=REPLY; charset=utf-8\r\n");
		x.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
		x.append("BEGIN:VCALENDAR\r\nPRODID:-//ActiveSync client//EN\r\nVERSION:2.0\r\nMETHOD:REPLY\r\n");
		x.append("BEGIN:VEVENT\r\nUID:").append(uid).append("\r\nDTSTAMP:").append(utc("yyyyMMdd'T'HHmmss'Z'"));
		x.append("\r\nDTSTART:").append(event.getStartTime()).append("\r\nDTEND:").append(event.getEndTime());
		x.append("\r\nSUMMARY:").append(ical(event.getTitle())).append("\r\nLOCATION:").append(ical(event.getLocation()));
		x.append("\r\nORGANIZER:MAILTO:").append(event.getOrganizerEmail());
		x.append("\r\nATTENDEE;PARTSTAT=").append(REPLY_STATES[i]).append(":MAILTO:").append(account.getEmail());
		return x.append("\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").toString();
	}

	/**
	 * Search of mails in a folder (and its subfolders when deep) whose text holds subject, received between the ISO
	 * times startTime and endTime; 25 results from rangeStart on.
	 */
	public String buildSearchRequest(final String folderId, final String startTime, final String endTime,
			final String subject, final boolean deep, final int rangeStart, final Account account) {
		final StringBuilder x = new StringBuilder("<Search xmlns=\"Search:\" xmlns:A=\"AirSync:\" xmlns:E=\"Email:\" "
				+ "xmlns:B=\"AirSyncBase:\"><Store><Name>Mailbox</Name><Query><And>");
		tag(x, "A:Class", "Email");
		tag(x, "A:CollectionId", folderId);
		tag(x, "FreeText", subject);
		x.append("<GreaterThan><E:DateReceived/>");
		tag(x, "Value", startTime);
		x.append("</GreaterThan><LessThan><E:DateReceived/>");
		tag(x, "Value", endTime);
		x.append("</LessThan></And></Query><Options>").append(deep ? "<DeepTraversal/>" : "");
		tag(x, "Range", rangeStart + "-" + (rangeStart + 24));
		return x.append("<B:BodyPreference><B:Type>1</B:Type><B:TruncationSize>").append(TRUNCATION_SIZE)
				.append("</B:TruncationSize></B:BodyPreference></Options></Store></Search>").toString();
	}

	/** Sync request of one mail collection; head goes between CollectionId and Commands. */
	private static String sync(final Account account, final String id, final String key, final String head,
			final String commands) {
		final StringBuilder x = new StringBuilder("<Sync xmlns=\"AirSync:\" xmlns:B=\"AirSyncBase:\" "
				+ "xmlns:E=\"Email:\" xmlns:T=\"Tasks:\"><Collections><Collection>");
		if (is25(account)) {
			tag(x, "Class", "Email");
		}
		tag(x, "SyncKey", key);
		tag(x, "CollectionId", id);
		x.append(head);
		if (commands != null) {
			x.append("<Commands>").append(commands).append("</Commands>");
		}
		return x.append("</Collection></Collections></Sync>").toString();
	}

	/**
	 * Folder id and sync key of a mail folder: the "Inbox" row for the Inbox, else the "SFolders" row that server
	 * folders share; a given folder id wins over the stored one.
	 */
	private static String[] mailState(final Context context, final Account account, final String folderName,
			final String folderId) {
		String[] state = row(context, "DB_EAS_SYNCKEY" + HashUtil.hashOf(account.getEmail()), "COLLECTION_NAME",
				"Inbox".equals(folderName.trim()) ? "Inbox" : "SFolders", "COLLECTION_ID", "COLLECTION_KEY");
		if (state == null) {
			state = new String[] { "", "0" };
		}
		if (folderId != null && folderId.length() > 0) {
			state[0] = folderId;
		}
		return state;
	}

	/** EAS FilterType of mails: the EMAIL_FILTERS setting (1 one day ... 5 one month), else 0 (all). */
	private static String filter(final Context context, final Account account) {
		final String[] settings = row(context, "DB_EAS_SETTINGS" + HashUtil.hashOf(account.getEmail()), null, null,
				"EMAIL_FILTERS");
		return settings == null || settings[0].length() == 0 ? "0" : settings[0];
	}

	/** Last of the rows, or null. */
	private static String[] row(final Context context, final String table, final String column, final String value,
			final String... columns) {
		final List<String[]> rows = rows(context, table, column, value, columns);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/**
	 * Values ("" for null) of the columns in the rows of a table where column equals value (every row when column is
	 * null); a missing table gives no rows.
	 */
	private static List<String[]> rows(final Context context, final String table, final String column,
			final String value, final String... columns) {
		final List<String[]> rows = new ArrayList<String[]>();
		final EasDatabase db = new EasDatabase(context);
		Cursor cursor = null;
		try {
			cursor = column == null ? db.selectAll(table) : db.selectByEquals(table, column, value);
			while (cursor.moveToNext()) {
				final String[] values = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					final String text = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
					values[i] = text == null ? "" : text;
				}
				rows.add(values);
			}
		} catch (final RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return rows;
	}

	private static boolean is25(final Account account) {
		return "2.5".equals(account.getProtocolVersion());
	}

	/** Appends an element with the escaped value as its text. */
	private static void tag(final StringBuilder x, final String name, final String value) {
		x.append('<').append(name).append('>');
		if (value != null) {
			x.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		x.append("</").append(name).append('>');
	}

	/** iCalendar TEXT value. */
	private static String ical(final String text) {
		return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replaceAll("\r?\n", "\\\\n");
	}

	private static String utc(final String pattern) {
		final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
