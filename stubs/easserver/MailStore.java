/*
 * Stand-in for the Exchange ActiveSync server used by runs and tests: the in-memory store of its users, their
 * folders and items (mails, calendar events, contacts, tasks) and the per-device sync and policy state.
 */
package easserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Users, folders and items of the stand-in server; every change is made under the store's lock. */
public class MailStore {

	/** Owner document of all stored item fields. */
	final Document doc;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Directory entries besides the users: display name, e-mail address, phone. */
	final List<String[]> gal = new ArrayList<String[]>();
	private int keys;

	MailStore() {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new sync key, never "0". */
	synchronized String newKey() {
		return String.valueOf(++keys);
	}

	/** Wakes the Ping requests that wait for changes. */
	synchronized void changed() {
		notifyAll();
	}

	/** Formats a time in UTC with the pattern. */
	static String time(final String pattern, final long millis) {
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/** One account of the server with its default folders. */
	public class User {
		public final String email, login, password;
		public String displayName;
		final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
		final Map<String, Device> devices = new HashMap<String, Device>();
		/** Out-of-office settings as the device last set them. */
		final List<Element> oof = new ArrayList<Element>();
		String phone;
		final Map<String, String> lookup = new LinkedHashMap<String, String>();
		private int ids;

		User(final String email, final String login, final String password) {
			this.email = email;
			this.login = login;
			this.password = password;
			displayName = login;
			final String[] names = { "Inbox", "Drafts", "Deleted Items", "Sent Items", "Outbox", "Tasks", "Calendar",
					"Contacts" };
			for (int i = 0; i < names.length; i++) {
				addFolder(names[i], i + 2);
			}
		}

		/** Adds a folder (type 12 for a user mail folder) under the root. */
		public Folder addFolder(final String name, final int type) {
			synchronized (MailStore.this) {
				final Folder folder = new Folder(this, String.valueOf(folders.size() + 1), name, type);
				folders.put(folder.id, folder);
				changed();
				return folder;
			}
		}

		/** The folder with this server id or display name, or the first of this type; null if none. */
		public Folder folder(final Object idNameOrType) {
			for (final Folder f : folders.values()) {
				if (f.id.equals(idNameOrType) || f.name.equals(idNameOrType) || idNameOrType.equals(f.type)) {
					return f;
				}
			}
			return null;
		}

		/** Puts a mail into a folder (id or display name, e.g. "Inbox"). */
		public Item addMail(final String folder, final String from, final String to, final String subject,
				final String body) {
			final Item mail = new Item(folder(folder));
			mail.set("Email", "To", to).set("Email", "From", from).set("Email", "Subject", subject);
			mail.set("Email", "DateReceived", time("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", System.currentTimeMillis()));
			mail.set("Email", "DisplayTo", to).set("Email", "Importance", "1").set("Email", "Read", "0");
			mail.set("Email", "MessageClass", "IPM.Note");
			mail.body = body;
			return mail.store();
		}

		/** Puts an event (times in milliseconds) into the calendar. */
		public Item addEvent(final String subject, final String location, final long start, final long end) {
			final Item event = new Item(folder(8));
			final String f = "yyyyMMdd'T'HHmmss'Z'";
			event.set("Calendar", "TimeZone", java.util.Base64.getEncoder().encodeToString(new byte[172]));
			event.set("Calendar", "DtStamp", time(f, System.currentTimeMillis())).set("Calendar", "StartTime",
					time(f, start));
			event.set("Calendar", "Subject", subject).set("Calendar", "UID", "uid-" + event.id).set("Calendar",
					"Location", location);
			event.set("Calendar", "EndTime", time(f, end)).set("Calendar", "AllDayEvent", "0").set("Calendar",
					"BusyStatus", "2");
			event.set("Calendar", "OrganizerEmail", email).set("Calendar", "MeetingStatus", "0");
			return event.store();
		}

		/** Puts a contact into the contacts folder. */
		public Item addContact(final String first, final String last, final String mail, final String phone) {
			final Item contact = new Item(folder(9));
			contact.set("Contacts", "FileAs", last + ", " + first).set("Contacts", "FirstName", first);
			contact.set("Contacts", "LastName", last).set("Contacts", "Email1Address", mail);
			contact.set("Contacts", "MobilePhoneNumber", phone);
			return contact.store();
		}

		/** Puts an open task, due at the time in milliseconds, into the tasks folder. */
		public Item addTask(final String subject, final long due) {
			final Item task = new Item(folder(7));
			final String f = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			task.set("Tasks", "Subject", subject).set("Tasks", "Importance", "1").set("Tasks", "Complete", "0");
			task.set("Tasks", "DueDate", time(f, due)).set("Tasks", "UtcDueDate", time(f, due));
			return task.store();
		}

		/**
		 * Gives the operator lookup a record of this user: the phone number, the account kind (Ver 6 Gmail-like,
		 * 7 Hotmail-like, 8 pop3, 9 imap) and fields "Name:value" that replace or add to the computed ones.
		 */
		public User setLookup(final String phoneNumber, final int ver, final String... fields) {
			phone = phoneNumber;
			lookup.clear();
			lookup.put("Ver", String.valueOf(ver));
			for (final String field : fields) {
				lookup.put(field.substring(0, field.indexOf(':')), field.substring(field.indexOf(':') + 1));
			}
			return this;
		}

		/** Makes the next Provision of the device order a remote wipe. */
		public void requestWipe(final String deviceId) {
			synchronized (MailStore.this) {
				device(deviceId).wipe = true;
			}
		}

		Device device(final String id) {
			Device device = devices.get(id);
			if (device == null) {
				device = new Device();
				devices.put(id, device);
			}
			return device;
		}

		/** The item with this server id in any folder, or null. */
		Item item(final String serverId) {
			for (final Folder f : folders.values()) {
				if (f.items.containsKey(serverId)) {
					return f.items.get(serverId);
				}
			}
			return null;
		}

		String nextId(final Folder folder) {
			return folder.id + ":" + ++ids;
		}
	}

	/** A folder of one user. */
	public class Folder {
		public final String id, name;
		public final int type;
		final User user;
		final Map<String, Item> items = new LinkedHashMap<String, Item>();

		Folder(final User user, final String id, final String name, final int type) {
			this.user = user;
			this.id = id;
			this.name = name;
			this.type = type;
		}

		/** The ActiveSync class of the folder's items. */
		String cls() {
			return type == 7 ? "Tasks" : type == 8 ? "Calendar" : type == 9 ? "Contacts" : "Email";
		}

	}

	/** A mail, event, contact or task: its fields as ActiveSync elements, its body and attachments. */
	public class Item {
		public String id;
		Folder folder;
		int version;
		final Map<String, Element> fields = new LinkedHashMap<String, Element>();
		String body = "";
		/** The MIME text a mail was sent as, or null. */
		String mime;
		/** Attachments as { name, content type } and their bytes. */
		final List<String[]> attNames = new ArrayList<String[]>();
		final List<byte[]> attData = new ArrayList<byte[]>();

		Item(final Folder folder) {
			this.folder = folder;
			id = folder.user.nextId(folder);
		}

		/** Sets a field (namespace e.g. "Email", tag name, text); a null text removes it. */
		public Item set(final String ns, final String name, final String text) {
			synchronized (MailStore.this) {
				if (text == null) {
					fields.remove(name);
				} else {
					final Element e = doc.createElementNS(ns + ":", name);
					e.setTextContent(text);
					fields.put(name, e);
				}
				version++;
				changed();
				return this;
			}
		}

		/** Adds an attachment. */
		public Item addAttachment(final String name, final String contentType, final byte[] data) {
			synchronized (MailStore.this) {
				attNames.add(new String[] { name, contentType });
				attData.add(data);
				version++;
				changed();
				return this;
			}
		}

		/** The text of a field, or "". */
		String text(final String name) {
			final Element e = fields.get(name);
			return e == null ? "" : e.getTextContent();
		}

		Item store() {
			synchronized (MailStore.this) {
				folder.items.put(id, this);
				changed();
				return this;
			}
		}

		/** Moves the item into another folder under a new server id. */
		void moveTo(final Folder target) {
			folder.items.remove(id);
			folder = target;
			id = target.user.nextId(target);
			version++;
			store();
		}

		/** A copy of the item (fields, body, attachments) for another folder. */
		Item copyTo(final Folder target) {
			final Item copy = new Item(target);
			for (final Map.Entry<String, Element> f : fields.entrySet()) {
				copy.fields.put(f.getKey(), (Element) f.getValue().cloneNode(true));
			}
			copy.body = body;
			copy.mime = mime;
			copy.attNames.addAll(attNames);
			copy.attData.addAll(attData);
			return copy;
		}
	}

	/** Policy and sync state of one device of a user. */
	static class Device {
		String policyKey, tempKey;
		boolean wipe;
		/** "collectionId/syncKey" -> server id -> version the device holds. */
		final Map<String, Map<String, Integer>> syncStates = new HashMap<String, Map<String, Integer>>();
		/** collectionId -> the last sync key given out. */
		final Map<String, String> lastKeys = new HashMap<String, String>();
		/** Folder sync key -> folder id -> "parent/name/type" the device holds. */
		final Map<String, Map<String, String>> folderStates = new HashMap<String, Map<String, String>>();
		int pingHeartbeat;
		List<String> pingFolders;
	}
}
