/*
 * Stand-in for the Exchange ActiveSync server used by runs and tests: a small ActiveSync server on 127.0.0.1
 * (JDK HttpServer, free port) that answers from the users' folders and items held in memory by MailStore.
 * It also answers the operator's account lookup (GET /lookup?phone=..&operator=..).
 */
package easserver;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.galmeren.eas.encoding.ProvisionHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import easserver.MailStore.Device;
import easserver.MailStore.Folder;
import easserver.MailStore.Item;
import easserver.MailStore.User;

/** The ActiveSync server stand-in: start(), addUser(..), port(), stop(). */
public class EasServer implements HttpHandler {

	private static final String PATH = "/Microsoft-Server-ActiveSync", WBXML = "application/vnd.ms-sync.wbxml";
	private static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,FolderSync,"
			+ "MoveItems,GetItemEstimate,MeetingResponse,Search,Settings,Ping,ItemOperations,Provision";
	private static final String WAP = "MS-WAP-Provisioning-XML", EAS = "MS-EAS-Provisioning-WBXML";
	/** The device policy handed out by Provision (12.x names and values). */
	private static final String[][] POLICY = { { "DevicePasswordEnabled", "1" },
			{ "AlphanumericDevicePasswordRequired", "0" }, { "PasswordRecoveryEnabled", "0" },
			{ "DeviceEncryptionEnabled", "0" }, { "AttachmentsEnabled", "1" }, { "MinDevicePasswordLength", "4" },
			{ "MaxInactivityTimeDeviceLock", "900" }, { "MaxDevicePasswordFailedAttempts", "8" },
			{ "AllowSimpleDevicePassword", "1" } };
	/** Body sizes of the 2.5 Truncation codes 0-8; 9 means all. */
	private static final int[] TRUNCATION = { 0, 512, 1024, 2048, 5120, 10240, 20480, 51200, 102400 };

	private final MailStore store = new MailStore();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private volatile String versions = "2.5,12.0,12.1";
	private volatile int pingWait = 10;

	private EasServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static EasServer start() {
		try {
			return new EasServer();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Adds an account with its default folders; login is the user name of Basic authentication. */
	public User addUser(final String email, final String login, final String password) {
		synchronized (store) {
			final User user = store.new User(email, login, password);
			store.users.put(email.toLowerCase(), user);
			return user;
		}
	}

	/** Sets the versions offered by OPTIONS and accepted in MS-ASProtocolVersion, e.g. "2.5". */
	public void setProtocolVersions(final String list) {
		versions = list;
	}

	/** Caps the wait of a Ping to this many seconds, whatever its heartbeat. */
	public void setPingWait(final int seconds) {
		pingWait = seconds;
	}

	/** Adds a directory entry that a GAL search finds besides the users. */
	public void addGalEntry(final String displayName, final String email, final String phone) {
		synchronized (store) {
			store.gal.add(new String[] { displayName, email, phone, email.split("@")[0] });
		}
	}

	@Override
	public void handle(final HttpExchange ex) throws IOException {
		try {
			final URI uri = ex.getRequestURI();
			final Map<String, String> q = query(uri.getRawQuery());
			if ("/lookup".equals(uri.getPath())) {
				reply(ex, 200, "text/plain; charset=utf-8", lookup(q.get("phone")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!PATH.equalsIgnoreCase(uri.getPath())) {
				reply(ex, 404, null, null);
				return;
			}
			final String auth = ex.getRequestHeaders().getFirst("Authorization");
			final User user = user(auth);
			final boolean options = "OPTIONS".equals(ex.getRequestMethod());
			if (user == null && (auth != null || !options)) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ActiveSync\"");
				reply(ex, 401, null, null);
				return;
			}
			if (options) {
				ex.getResponseHeaders().set("MS-ASProtocolVersions", versions);
				ex.getResponseHeaders().set("MS-ASProtocolCommands", COMMANDS);
				reply(ex, 200, null, null);
				return;
			}
			final String cmd = q.get("Cmd"), deviceId = q.get("DeviceId");
			String version = ex.getRequestHeaders().getFirst("MS-ASProtocolVersion");
			version = version == null ? versions.substring(versions.lastIndexOf(',') + 1) : version;
			if (cmd == null || deviceId == null || !Arrays.asList(versions.split(",")).contains(version)) {
				reply(ex, 400, null, null);
				return;
			}
			final boolean v25 = version.startsWith("2.");
			final byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (store) {
				final Device d = user.device(deviceId);
				final String key = ex.getRequestHeaders().getFirst("X-MS-PolicyKey");
				if (!"Provision".equals(cmd) && (d.wipe || d.policyKey == null || !d.policyKey.equals(key))) {
					reply(ex, 449, null, null);
					return;
				}
				if (cmd.equals("SendMail") || cmd.equals("SmartReply") || cmd.equals("SmartForward")) {
					send(user, cmd, q, new String(body, StandardCharsets.UTF_8));
					reply(ex, 200, null, null);
					return;
				}
				if (cmd.equals("GetAttachment")) {
					final Object[] att = attachment(user, String.valueOf(q.get("AttachmentName")));
					reply(ex, att == null ? 500 : 200, att == null ? null : (String) att[0],
							att == null ? null : (byte[]) att[1]);
					return;
				}
				final Element root = body.length == 0 ? null : parse(ProvisionHelper.toXml(body));
				final String xml;
				if (root == null && !cmd.equals("Ping")) {
					xml = null;
				} else if (cmd.equals("Provision")) {
					xml = provision(d, v25, root);
				} else if (cmd.equals("FolderSync")) {
					xml = folderSync(user, d, root);
				} else if (cmd.equals("Sync")) {
					xml = sync(user, d, v25, root);
				} else if (cmd.equals("GetItemEstimate")) {
					xml = estimate(user, d, root);
				} else if (cmd.equals("ItemOperations")) {
					xml = itemOperations(user, root);
				} else if (cmd.equals("Search")) {
					xml = search(user, v25, root);
				} else if (cmd.equals("Settings")) {
					xml = settings(user, root);
				} else if (cmd.equals("MoveItems")) {
					xml = moveItems(user, root);
				} else if (cmd.equals("MeetingResponse")) {
					xml = meetingResponse(user, root);
				} else if (cmd.equals("Ping")) {
					xml = ping(user, d, root);
				} else {
					reply(ex, 501, null, null);
					return;
				}
				if (xml == null) {
					reply(ex, 400, null, null);
				} else {
					reply(ex, 200, WBXML, (byte[]) ProvisionHelper.encode(xml).get(0));
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, null, null);
			} catch (final IOException ignored) {
				// the reply had begun already
			}
		} finally {
			ex.close();
		}
	}

	/** Provision: policy with a temporary key, then the final key on acknowledgement; or a remote wipe. */
	private String provision(final Device d, final boolean v25, final Element root) {
		final Xml x = new Xml("Provision", "Provision");
		if (kid(root, "RemoteWipe") != null) {
			d.wipe = false;
			d.policyKey = null;
			d.syncStates.clear();
			d.lastKeys.clear();
			d.folderStates.clear();
			return x.leaf("Status", 1).done();
		}
		if (d.wipe) {
			return x.leaf("Status", 1).open("RemoteWipe").close().done();
		}
		final Element policy = find(root, "Policy");
		x.leaf("Status", policy == null ? 2 : 1);
		if (policy == null) {
			return x.done();
		}
		final String type = text(policy, "PolicyType") == null ? v25 ? WAP : EAS : text(policy, "PolicyType");
		final String key = text(policy, "PolicyKey");
		x.open("Policies").open("Policy").leaf("PolicyType", type);
		if (!WAP.equals(type) && !EAS.equals(type)) {
			x.leaf("Status", 3);
		} else if (key == null) {
			d.tempKey = String.valueOf(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));
			x.leaf("Status", 1).leaf("PolicyKey", d.tempKey).open("Data");
			if (WAP.equals(type)) {
				x.sb.append(esc("<wap-provisioningdoc><characteristic type=\"Registry\"><characteristic type=\"DeviceLock\">"
						+ parm("AEFrequencyType", "1") + parm("AEFrequencyValue", Integer.parseInt(
								policy("MaxInactivityTimeDeviceLock")) / 60)
						+ parm("DeviceWipeThreshold", policy("MaxDevicePasswordFailedAttempts"))
						+ parm("MinimumPasswordLength", policy("MinDevicePasswordLength"))
						+ parm("PasswordComplexity", "1".equals(policy("AlphanumericDevicePasswordRequired")) ? 0 : 2)
						+ "</characteristic></characteristic></wap-provisioningdoc>"));
			} else {
				x.open("EASProvisionDoc");
				for (final String[] p : POLICY) {
					x.leaf(p[0], p[1]);
				}
				x.close();
			}
			x.close();
		} else if (key.equals(d.tempKey) || key.equals(d.policyKey)) {
			if (key.equals(d.tempKey)) {
				d.policyKey = String.valueOf(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));
				d.tempKey = null;
			}
			x.leaf("Status", 1).leaf("PolicyKey", d.policyKey);
		} else {
			x.leaf("Status", 5);
		}
		return x.done();
	}

	private static String policy(final String name) {
		for (final String[] p : POLICY) {
			if (p[0].equals(name)) {
				return p[1];
			}
		}
		return null;
	}

	private static String parm(final String name, final Object value) {
		return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	/** FolderSync: the folders added, changed and removed since the device's key (all for key 0). */
	private String folderSync(final User u, final Device d, final Element root) {
		final String key = String.valueOf(text(root, "SyncKey"));
		final Xml x = new Xml("FolderHierarchy", "FolderSync");
		final Map<String, String> had = "0".equals(key) ? new HashMap<String, String>() : d.folderStates.get(key);
		if (had == null) {
			return x.leaf("Status", 9).done();
		}
		final Map<String, String> now = new LinkedHashMap<String, String>();
		for (final Folder f : u.folders.values()) {
			now.put(f.id, "0/" + f.name + "/" + f.type);
		}
		int count = 0;
		for (final String id : now.keySet()) {
			count += now.get(id).equals(had.get(id)) ? 0 : 1;
		}
		for (final String id : had.keySet()) {
			count += now.containsKey(id) ? 0 : 1;
		}
		final String newKey = store.newKey();
		d.folderStates.keySet().removeIf(k -> !k.equals(key));
		d.folderStates.put(newKey, now);
		x.leaf("Status", 1).leaf("SyncKey", newKey).open("Changes").leaf("Count", count);
		for (final Folder f : u.folders.values()) {
			if (!now.get(f.id).equals(had.get(f.id))) {
				// Every folder is reported at the top level with ParentId 0, so this stub has no
				// nested folders, unlike a real ActiveSync server, where folders can sit inside
				// other folders.
				x.open(had.containsKey(f.id) ? "Update" : "Add").leaf("ServerId", f.id).leaf("ParentId", "0")
						.leaf("DisplayName", f.name).leaf("Type", f.type).close();
			}
		}
		for (final String id : had.keySet()) {
			if (!now.containsKey(id)) {
				x.open("Delete").leaf("ServerId", id).close();
			}
		}
		return x.done();
	}

	/** Sync: applies the device's commands, then sends the adds, changes and deletes it lacks, a window at a time. */
	private String sync(final User u, final Device d, final boolean v25, final Element root) {
		final Xml x = new Xml("AirSync", "Sync").open("Collections");
		final String topWindow = text(root, "WindowSize");
		for (final Element c : kids(kid(root, "Collections"), "Collection")) {
			final String key = text(c, "SyncKey"), id = text(c, "CollectionId");
			final Folder f = u.folders.get(id);
			final Map<String, Integer> state = "0".equals(key) ? new HashMap<String, Integer>()
					: d.syncStates.get(id + "/" + key);
			x.open("Collection");
			if (v25) {
				x.leaf("Class", f == null ? text(c, "Class") : f.cls());
			}
			if (f == null || state == null) {
				x.leaf("SyncKey", f == null ? key : "0").leaf("CollectionId", id).leaf("Status", f == null ? 8 : 3)
						.close();
				continue;
			}
			final Map<String, Integer> had = new HashMap<String, Integer>(state);
			final String newKey = store.newKey();
			x.leaf("SyncKey", newKey).leaf("CollectionId", id).leaf("Status", 1);
			final Element options = kid(c, "Options");
			final Xml responses = new Xml("AirSync", "Responses");
			boolean respond = false;
			if (!"0".equals(key) && kid(c, "Commands") != null) {
				respond = apply(u, f, c, had, responses, v25);
			}
			if (!"0".equals(key) && !"0".equals(text(c, "GetChanges"))) {
				// The collection's Options are never read for a FilterType. Every item of the
				// folder is therefore sent whatever date window the device asks for, whereas a
				// real ActiveSync server only sends the items inside that window.
				final List<String[]> diff = diff(f, had);
				final String w = text(c, "WindowSize") != null ? text(c, "WindowSize") : topWindow;
				final int window = Math.min(512, w == null ? 100 : Integer.parseInt(w));
				if (diff.size() > window) {
					x.open("MoreAvailable").close();
				}
				if (!diff.isEmpty()) {
					x.open("Commands");
					for (final String[] op : diff.subList(0, Math.min(window, diff.size()))) {
						x.open(op[0]).leaf("ServerId", op[1]);
						if (op[0].equals("Delete")) {
							had.remove(op[1]);
						} else {
							final Item it = f.items.get(op[1]);
							writeData(x.open("ApplicationData"), it, options, v25, false);
							x.close();
							had.put(it.id, it.version);
						}
						x.close();
					}
					x.close();
				}
			}
			if (respond) {
				x.sb.append(responses.done());
			}
			d.syncStates.keySet().removeIf(k -> k.startsWith(id + "/") && !k.equals(id + "/" + key));
			d.syncStates.put(id + "/" + newKey, had);
			d.lastKeys.put(id, newKey);
			x.close();
		}
		return x.done();
	}

	/** Applies a collection's Add/Change/Delete/Fetch commands; true if any of them has a response. */
	private boolean apply(final User u, final Folder f, final Element c, final Map<String, Integer> had,
			final Xml r, final boolean v25) {
		boolean any = false;
		final boolean asMoves = !"0".equals(text(c, "DeletesAsMoves"));
		for (final Element op : kids(kid(c, "Commands"), null)) {
			final String cmd = op.getLocalName(), sid = text(op, "ServerId");
			final Item it = "Add".equals(cmd) ? store.new Item(f) : f.items.get(sid);
			if (it == null) {
				r.open(cmd).leaf("ServerId", sid).leaf("Status", 8).close();
				any = true;
			} else if ("Add".equals(cmd) || "Change".equals(cmd)) {
				fill(it, kid(op, "ApplicationData"));
				it.store();
				had.put(it.id, it.version);
				if ("Add".equals(cmd)) {
					r.open("Add").leaf("ClientId", text(op, "ClientId")).leaf("ServerId", it.id).leaf("Status", 1)
							.close();
					any = true;
				}
			} else if ("Delete".equals(cmd)) {
				had.remove(sid);
				final Folder trash = u.folder(4);
				if (asMoves && "Email".equals(f.cls()) && trash != null && trash != f) {
					it.moveTo(trash);
				} else {
					f.items.remove(sid);
				}
			} else if ("Fetch".equals(cmd)) {
				r.open("Fetch").leaf("ServerId", sid).leaf("Status", 1);
				writeData(r.open("ApplicationData"), it, kid(c, "Options"), v25, true);
				r.close().close();
				any = true;
			}
		}
		store.changed();
		return any;
	}

	/** Takes the fields and body of a device's ApplicationData into an item. */
	private void fill(final Item it, final Element data) {
		for (final Element e : kids(data, null)) {
			final String name = e.getLocalName();
			if ("Body".equals(name)) {
				it.body = String.valueOf(kid(e, "Data") != null ? text(e, "Data") : e.getTextContent());
			} else if (!name.startsWith("Body") && !"NativeBodyType".equals(name)) {
				it.fields.put(name, (Element) store.doc.importNode(e, true));
			}
		}
		it.version++;
	}

	/** The adds, changes and deletes ({ command, server id }) that turn the device's state into the folder's. */
	private static List<String[]> diff(final Folder f, final Map<String, Integer> had) {
		final List<String[]> ops = new ArrayList<String[]>();
		for (final Item it : f.items.values()) {
			final Integer v = had.get(it.id);
			if (v == null || v != it.version) {
				ops.add(new String[] { v == null ? "Add" : "Change", it.id });
			}
		}
		for (final String id : had.keySet()) {
			if (!f.items.containsKey(id)) {
				ops.add(new String[] { "Delete", id });
			}
		}
		return ops;
	}

	/** Writes an item's fields, attachments and body (truncated as the options ask unless full) in the version's form. */
	private static void writeData(final Xml x, final Item it, final Element options, final boolean v25,
			final boolean full) {
		final String cls = it.folder.cls();
		for (final Element e : it.fields.values()) {
			x.element(e);
		}
		if (!it.attNames.isEmpty()) {
			x.open(v25 ? "Email" : "AirSyncBase", "Attachments");
			for (int i = 0; i < it.attNames.size(); i++) {
				final String ref = it.id + ":" + i;
				x.open("Attachment").leaf("DisplayName", it.attNames.get(i)[0]);
				if (v25) {
					x.leaf("AttName", ref).leaf("AttSize", it.attData.get(i).length).leaf("AttMethod", 1);
				} else {
					x.leaf("FileReference", ref).leaf("Method", 1).leaf("EstimatedDataSize", it.attData.get(i).length);
				}
				x.close();
			}
			x.close();
		}
		final Element pref = options == null ? null : find(options, "BodyPreference");
		final int type = pref != null && "4".equals(text(pref, "Type")) ? 4 : 1;
		final String data = type == 4 ? mime(it) : it.body;
		int limit = Integer.MAX_VALUE;
		final String t = v25 ? options == null || full ? null : text(options, "Truncation")
				: pref == null ? null : text(pref, "TruncationSize");
		if (t != null) {
			limit = !v25 ? Integer.parseInt(t) : Integer.parseInt(t) < 9 ? TRUNCATION[Integer.parseInt(t)] : limit;
		}
		final boolean cut = data.length() > limit;
		final String shown = cut ? data.substring(0, limit) : data;
		if (v25) {
			x.leaf(cls, "Body", shown).leaf(cls, "BodyTruncated", cut ? 1 : 0);
		} else {
			x.open("AirSyncBase", "Body").leaf("Type", type).leaf("EstimatedDataSize", data.length());
			if (cut) {
				x.leaf("Truncated", 1);
			}
			x.leaf("Data", shown).close();
		}
	}

	private static String mime(final Item it) {
		return it.mime != null ? it.mime
				: "From: " + it.text("From") + "\r\nTo: " + it.text("To") + "\r\nSubject: " + it.text("Subject")
						+ "\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + it.body;
	}

	/** GetItemEstimate: the number of adds, changes and deletes the device's sync key lacks. */
	private String estimate(final User u, final Device d, final Element root) {
		final Xml x = new Xml("GetItemEstimate", "GetItemEstimate");
		for (final Element c : kids(kid(root, "Collections"), "Collection")) {
			final String id = text(c, "CollectionId"), key = text(c, "SyncKey");
			final Folder f = u.folders.get(id);
			final Map<String, Integer> had = key == null || "0".equals(key) ? new HashMap<String, Integer>()
					: d.syncStates.get(id + "/" + key);
			final int status = f == null ? 2 : had == null ? 4 : 1;
			x.open("Response").leaf("Status", status).open("Collection").leaf("CollectionId", id);
			if (status == 1) {
				x.leaf("Estimate", diff(f, had).size());
			}
			x.close().close();
		}
		return x.done();
	}

	/** ItemOperations: Fetch of an attachment (FileReference) or of an item (ServerId or LongId) with its body. */
	private String itemOperations(final User u, final Element root) {
		final Xml x = new Xml("ItemOperations", "ItemOperations").leaf("Status", 1).open("Response");
		for (final Element fetch : kids(root, "Fetch")) {
			x.open("Fetch");
			final String ref = text(fetch, "FileReference");
			if (ref != null) {
				final Object[] att = attachment(u, ref);
				x.leaf("Status", att == null ? 15 : 1).leaf("AirSyncBase", "FileReference", ref);
				if (att != null) {
					x.open("Properties").leaf("AirSyncBase", "ContentType", att[0])
							.leaf("Data", Base64.getEncoder().encodeToString((byte[]) att[1])).close();
				}
			} else {
				final String sid = text(fetch, "ServerId"), longId = text(fetch, "LongId");
				final Item it = u.item(String.valueOf(sid != null ? sid : longId));
				x.leaf("Status", it == null ? 6 : 1);
				if (it != null) {
					if (sid != null) {
						x.leaf("AirSync", "CollectionId", it.folder.id).leaf("AirSync", "ServerId", it.id);
					} else {
						x.leaf("Search", "LongId", longId);
					}
					x.leaf("AirSync", "Class", it.folder.cls()).open("Properties");
					writeData(x, it, kid(fetch, "Options"), false, true);
					x.close();
				}
			}
			x.close();
		}
		return x.done();
	}

	/** { content type, bytes } of the attachment "serverId:index", or null. */
	private static Object[] attachment(final User u, final String ref) {
		final int i = ref.lastIndexOf(':');
		final Item it = i < 0 ? null : u.item(ref.substring(0, i));
		final int n = i < 0 || !ref.substring(i + 1).matches("\\d+") ? -1 : Integer.parseInt(ref.substring(i + 1));
		if (it == null || n < 0 || n >= it.attData.size()) {
			return null;
		}
		return new Object[] { it.attNames.get(n)[1], it.attData.get(n) };
	}

	/** Search: mails whose subject or body holds the query (Mailbox), or users and entries of the GAL. */
	private String search(final User u, final boolean v25, final Element root) {
		final Element s = kid(root, "Store"), query = kid(s, "Query"), options = kid(s, "Options");
		final String name = String.valueOf(text(s, "Name"));
		final boolean gal = "GAL".equalsIgnoreCase(name);
		final Xml x = new Xml("Search", "Search").leaf("Status", 1).open("Response").open("Store");
		if (query == null || !gal && !"Mailbox".equalsIgnoreCase(name)) {
			return x.leaf("Status", 2).done();
		}
		final Element free = find(query, "FreeText");
		final String want = (gal || free == null ? query : free).getTextContent().trim().toLowerCase();
		final String only = find(query, "CollectionId") == null ? null : find(query, "CollectionId").getTextContent();
		final List<Object> hits = new ArrayList<Object>();
		if (gal) {
			final List<String[]> entries = new ArrayList<String[]>();
			for (final User o : store.users.values()) {
				entries.add(new String[] { o.displayName, o.email, o.phone == null ? "" : o.phone, o.login });
			}
			entries.addAll(store.gal);
			for (final String[] e : entries) {
				if ((e[0] + "\n" + e[1] + "\n" + e[3]).toLowerCase().contains(want)) {
					hits.add(e);
				}
			}
		} else {
			for (final Folder f : u.folders.values()) {
				if ("Email".equals(f.cls()) && (only == null || only.equals(f.id))) {
					for (final Item it : f.items.values()) {
						if ((it.text("Subject") + "\n" + it.body).toLowerCase().contains(want)) {
							hits.add(0, it);
						}
					}
				}
			}
		}
		final String range = options == null || text(options, "Range") == null ? "0-99" : text(options, "Range");
		final int from = Integer.parseInt(range.split("-")[0]);
		final int to = Math.min(Integer.parseInt(range.split("-")[1]), hits.size() - 1);
		x.leaf("Status", 1);
		for (int i = from; i <= to; i++) {
			x.open("Result");
			if (gal) {
				final String[] e = (String[]) hits.get(i);
				final int sp = e[0].indexOf(' ');
				x.open("Properties").leaf("GAL", "DisplayName", e[0]).leaf("GAL", "Phone", e[2])
						.leaf("GAL", "Alias", e[3]).leaf("GAL", "FirstName", sp < 0 ? e[0] : e[0].substring(0, sp))
						.leaf("GAL", "LastName", sp < 0 ? "" : e[0].substring(sp + 1))
						.leaf("GAL", "EmailAddress", e[1]).close();
			} else {
				final Item it = (Item) hits.get(i);
				x.leaf("AirSync", "Class", "Email").leaf("LongId", it.id).leaf("AirSync", "CollectionId", it.folder.id)
						.open("Properties");
				writeData(x, it, options, v25, false);
				x.close();
			}
			x.close();
		}
		if (from <= to) {
			x.leaf("Range", from + "-" + to);
		} else {
			x.open("Result").close();
		}
		return x.leaf("Total", hits.size()).done();
	}

	/** Settings: Oof Get/Set, UserInformation Get; other parts (DeviceInformation...) are acknowledged. */
	private String settings(final User u, final Element root) {
		final Xml x = new Xml("Settings", "Settings").leaf("Status", 1);
		for (final Element part : kids(root, null)) {
			x.open(part.getLocalName()).leaf("Status", 1);
			final Element get = kid(part, "Get"), set = kid(part, "Set");
			if ("Oof".equals(part.getLocalName()) && set != null) {
				u.oof.clear();
				for (final Element e : kids(set, null)) {
					u.oof.add((Element) store.doc.importNode(e, true));
				}
			} else if ("Oof".equals(part.getLocalName()) && get != null) {
				x.open("Get");
				if (u.oof.isEmpty()) {
					x.leaf("OofState", 0);
				}
				for (final Element e : u.oof) {
					x.element(e);
				}
				x.close();
			} else if ("UserInformation".equals(part.getLocalName()) && get != null) {
				x.open("Get").open("EmailAddresses").leaf("SMTPAddress", u.email).close().close();
			}
			x.close();
		}
		return x.done();
	}

	/** MoveItems: moves each item into the destination folder (Status 3 and its new id). */
	private String moveItems(final User u, final Element root) {
		final Xml x = new Xml("Move", "MoveItems");
		for (final Element m : kids(root, "Move")) {
			final Folder src = u.folders.get(text(m, "SrcFldId")), dst = u.folders.get(text(m, "DstFldId"));
			final Item it = src == null ? null : src.items.get(text(m, "SrcMsgId"));
			final int status = it == null ? 1 : dst == null ? 2 : src == dst ? 4 : 3;
			x.open("Response").leaf("SrcMsgId", text(m, "SrcMsgId")).leaf("Status", status);
			if (status == 3) {
				it.moveTo(dst);
				x.leaf("DstMsgId", it.id);
			}
			x.close();
		}
		return x.done();
	}

	/** MeetingResponse: accepting puts the meeting into the calendar; the request mail goes to Deleted Items. */
	private String meetingResponse(final User u, final Element root) {
		final Xml x = new Xml("MeetingResponse", "MeetingResponse");
		for (final Element r : kids(root, "Request")) {
			final String rid = text(r, "RequestId"), response = String.valueOf(text(r, "UserResponse"));
			final Folder f = u.folders.get(text(r, "CollectionId"));
			final Item it = f == null ? u.item(String.valueOf(rid)) : f.items.get(rid);
			x.open("Result").leaf("RequestId", rid).leaf("Status", it == null ? 2 : 1);
			if (it == null) {
				x.close();
				continue;
			}
			Item event = it;
			if ("Calendar".equals(it.folder.cls())) {
				it.set("Calendar", "BusyStatus", "1".equals(response) ? "2" : "1");
			} else {
				event = store.new Item(u.folder(8));
				final Element mr = it.fields.get("MeetingRequest");
				final long now = System.currentTimeMillis();
				event.set("Calendar", "Subject", it.text("Subject")).set("Calendar", "OrganizerEmail", it.text("From"));
				event.set("Calendar", "StartTime", meetingTime(mr, "StartTime", now));
				event.set("Calendar", "EndTime", meetingTime(mr, "EndTime", now + 3600000));
				event.set("Calendar", "Location", mr == null ? "" : String.valueOf(text(mr, "Location")));
				event.set("Calendar", "BusyStatus", "1".equals(response) ? "2" : "1").set("Calendar", "MeetingStatus",
						"3");
				if (!"3".equals(response)) {
					event.store();
				}
				final Folder trash = u.folder(4);
				if (trash != null && trash != it.folder) {
					it.moveTo(trash);
				}
			}
			if ("3".equals(response)) {
				event.folder.items.remove(event.id);
			} else {
				x.leaf("CalendarId", event.id);
			}
			x.close();
		}
		store.changed();
		return x.done();
	}

	/** A time of a mail's MeetingRequest in the calendar's form, else the given time. */
	private static String meetingTime(final Element mr, final String name, final long otherwise) {
		final String t = mr == null ? null : text(mr, name);
		return t == null ? MailStore.time("yyyyMMdd'T'HHmmss'Z'", otherwise) : t.replaceAll("[-:]|\\.\\d+", "");
	}

	/** Ping: waits (at most the cap) until a folder has changes the device lacks (2) or the heartbeat ends (1). */
	private String ping(final User u, final Device d, final Element root) throws InterruptedException {
		final Xml x = new Xml("Ping", "Ping");
		if (root != null) {
			final String hb = text(root, "HeartbeatInterval");
			d.pingHeartbeat = hb == null ? d.pingHeartbeat : Integer.parseInt(hb);
			if (kid(root, "Folders") != null) {
				d.pingFolders = new ArrayList<String>();
				for (final Element f : kids(kid(root, "Folders"), "Folder")) {
					d.pingFolders.add(text(f, "Id"));
				}
			}
		}
		if (d.pingHeartbeat == 0 || d.pingFolders == null || d.pingFolders.isEmpty()) {
			return x.leaf("Status", 3).done();
		}
		if (d.pingHeartbeat < 60 || d.pingHeartbeat > 3540) {
			return x.leaf("Status", 5).leaf("HeartbeatInterval", d.pingHeartbeat < 60 ? 60 : 3540).done();
		}
		if (!u.folders.keySet().containsAll(d.pingFolders)) {
			return x.leaf("Status", 7).done();
		}
		// A real ActiveSync server holds a Ping open for the whole heartbeat. This stub waits at
		// most pingWait seconds (10 unless setPingWait changes it) and then answers Status 1, as
		// if the heartbeat had run out. For example, a heartbeat of 480 with the default cap ends
		// after 10 seconds.
		final long end = System.currentTimeMillis() + Math.min(d.pingHeartbeat, pingWait) * 1000L;
		while (true) {
			final List<String> changed = new ArrayList<String>();
			for (final String id : d.pingFolders) {
				final Map<String, Integer> had = d.lastKeys.containsKey(id)
						? d.syncStates.get(id + "/" + d.lastKeys.get(id)) : Collections.<String, Integer>emptyMap();
				if (!diff(u.folders.get(id), had).isEmpty()) {
					changed.add(id);
				}
			}
			if (!changed.isEmpty()) {
				x.leaf("Status", 2).open("Folders");
				for (final String id : changed) {
					x.leaf("Folder", id);
				}
				return x.done();
			}
			final long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return x.leaf("Status", 1).done();
			}
			store.wait(left);
		}
	}

	/**
	 * SendMail/SmartReply/SmartForward (raw MIME): a copy in the sender's Sent Items and in the Inbox of each
	 * recipient who is a user here; a reply or forward gets the original's text (and a forward its attachments).
	 */
	private void send(final User u, final String cmd, final Map<String, String> q, final String mime) {
		final Item sent = store.new Item(u.folder(5));
		final Map<String, String> h = headers(mime);
		sent.mime = mime;
		sent.set("Email", "To", h.getOrDefault("to", "")).set("Email", "Cc", h.get("cc"));
		sent.set("Email", "From", h.getOrDefault("from", u.email)).set("Email", "Subject", h.getOrDefault("subject", ""));
		sent.set("Email", "DateReceived", MailStore.time("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", System.currentTimeMillis()));
		sent.set("Email", "DisplayTo", h.getOrDefault("to", "")).set("Email", "Importance", "1")
				.set("Email", "Read", "1").set("Email", "MessageClass", "IPM.Note");
		readParts(sent, h);
		final String oid = q.get("ItemId") != null ? q.get("ItemId") : q.get("LongId");
		final Item orig = cmd.equals("SendMail") || oid == null || "T".equals(q.get("ReplaceMime")) ? null
				: u.item(oid);
		if (orig != null) {
			sent.body += "\r\n\r\n----- Original message -----\r\nFrom: " + orig.text("From") + "\r\nSubject: "
					+ orig.text("Subject") + "\r\n\r\n" + orig.body;
			if (cmd.equals("SmartForward")) {
				sent.attNames.addAll(orig.attNames);
				sent.attData.addAll(orig.attData);
			}
		}
		sent.store();
		final String all = h.getOrDefault("to", "") + "," + h.getOrDefault("cc", "") + "," + h.getOrDefault("bcc", "");
		// Only recipients who are users of this stub get a copy in their Inbox. Any other address
		// is dropped without a bounce, whereas a real mail server would relay the message to it.
		for (String addr : all.split(",")) {
			addr = addr.contains("<") ? addr.substring(addr.indexOf('<') + 1, addr.indexOf('>', addr.indexOf('<')))
					: addr.trim();
			final User to = store.users.get(addr.toLowerCase());
			if (to != null) {
				sent.copyTo(to.folder(2)).set("Email", "Read", "0").store();
			}
		}
	}

	/** The unfolded headers of a MIME part by lower-case name; the body under "". */
	private static Map<String, String> headers(final String part) {
		final String[] split = part.replace("\r\n", "\n").split("\n\n", 2);
		final Map<String, String> h = new HashMap<String, String>();
		for (final String line : split[0].replaceAll("\n[ \t]+", " ").split("\n")) {
			if (line.indexOf(':') > 0) {
				h.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(),
						line.substring(line.indexOf(':') + 1).trim());
			}
		}
		h.put("", split.length > 1 ? split[1] : "");
		return h;
	}

	/** Takes the text body and the attachments of a MIME part (multipart or single) into a mail. */
	private static void readParts(final Item it, final Map<String, String> h) {
		final String type = h.getOrDefault("content-type", "text/plain");
		if (type.toLowerCase().startsWith("multipart/") && param(type, "boundary") != null) {
			final String[] parts = ("\n" + h.get("")).split("\n--" + Pattern.quote(param(type, "boundary")));
			for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
				readParts(it, headers(parts[i].substring(parts[i].indexOf('\n') + 1)));
			}
			return;
		}
		final String body = h.get("");
		final byte[] data = "base64".equalsIgnoreCase(h.get("content-transfer-encoding"))
				? Base64.getMimeDecoder().decode(body) : body.getBytes(StandardCharsets.UTF_8);
		final String name = param(h.getOrDefault("content-disposition", ""), "filename") != null
				? param(h.get("content-disposition"), "filename") : param(type, "name");
		if (name != null) {
			it.attNames.add(new String[] { name, type.split(";")[0].trim() });
			it.attData.add(data);
		} else if (type.toLowerCase().startsWith("text/") && it.body.isEmpty()) {
			it.body = new String(data, StandardCharsets.UTF_8);
		}
	}

	private static String param(final String header, final String name) {
		final Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "\\s*=\\s*\"?([^\";]+)\"?").matcher(header);
		return m.find() ? m.group(1).trim() : null;
	}

	/** The operator lookup: "OK|Ver:..|..." from the user whose phone number matches, else "ERROR|...". */
	private String lookup(final String phone) {
		final String want = String.valueOf(phone).replaceAll("\\D", "");
		synchronized (store) {
			for (final User u : store.users.values()) {
				if (u.phone == null || want.isEmpty() || !u.phone.replaceAll("\\D", "").equals(want)) {
					continue;
				}
				final Map<String, String> f = new LinkedHashMap<String, String>();
				final String ver = u.lookup.get("Ver");
				f.put("Ver", ver);
				if ("8".equals(ver) || "9".equals(ver)) {
					f.put("UserID", u.login);
					f.put("Email", u.email);
					f.put("Incoming_Address", "127.0.0.1");
					f.put("Incoming_SSL", "0");
					f.put("Incoming_Port", "8".equals(ver) ? "110" : "143");
					f.put("SMTP_Address", "127.0.0.1");
					f.put("SMTP_SSL", "0");
					f.put("SMTP_Port", "25");
					f.put("Incoming_Server_Info", "1");
				} else {
					f.put("ServerID", "127.0.0.1:" + port());
					f.put("Domain", "");
					f.put("SSL", "0");
					f.put("UserID", u.login);
					f.put("Email", u.email);
				}
				f.put("AttachementEnabled", "1");
				f.put("DevicelockEnabled", "1");
				f.put("MultiaccountsEnabled", "1");
				f.putAll(u.lookup);
				final StringBuilder sb = new StringBuilder("OK");
				for (final Map.Entry<String, String> e : f.entrySet()) {
					sb.append('|').append(e.getKey()).append(':').append(e.getValue());
				}
				return sb.toString();
			}
		}
		return "ERROR|No account for phone " + phone;
	}

	/** The user of "Basic base64(domain\\user:password)" (user name or e-mail address), or null. */
	private User user(final String auth) {
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		final String s;
		try {
			s = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (final IllegalArgumentException e) {
			return null;
		}
		final int c = s.indexOf(':');
		if (c < 0) {
			return null;
		}
		// The domain before the backslash is dropped and never checked, and the name may be either
		// the login or the e-mail address. A real Exchange server, by contrast, authenticates the
		// account within the domain given.
		final String login = s.substring(s.lastIndexOf('\\', c) + 1, c);
		synchronized (store) {
			for (final User u : store.users.values()) {
				if ((u.login.equalsIgnoreCase(login) || u.email.equalsIgnoreCase(login))
						&& u.password.equals(s.substring(c + 1))) {
					return u;
				}
			}
		}
		return null;
	}

	private static Map<String, String> query(final String raw) {
		final Map<String, String> q = new HashMap<String, String>();
		for (final String p : raw == null ? new String[0] : raw.split("&")) {
			final int i = p.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void reply(final HttpExchange ex, final int code, final String type, final byte[] body)
			throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		final boolean empty = body == null || body.length == 0;
		ex.sendResponseHeaders(code, empty ? -1 : body.length);
		if (!empty) {
			ex.getResponseBody().write(body);
		}
	}

	private static Element parse(final String xml) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** Child elements of this local name (all for null). */
	private static List<Element> kids(final Element e, final String name) {
		final List<Element> list = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element kid(final Element e, final String name) {
		final List<Element> list = kids(e, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The trimmed text of the first child of this name, or null. */
	private static String text(final Element e, final String name) {
		final Element k = kid(e, name);
		return k == null ? null : k.getTextContent().trim();
	}

	/** The first descendant of this local name, or null. */
	private static Element find(final Element e, final String name) {
		return e == null ? null : (Element) e.getElementsByTagNameNS("*", name).item(0);
	}

	private static String esc(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Writes ActiveSync XML; an element states its namespace where it differs from its parent's. */
	private static final class Xml {
		final StringBuilder sb = new StringBuilder();
		private final ArrayDeque<String[]> open = new ArrayDeque<String[]>();

		Xml(final String ns, final String root) {
			open(ns, root);
		}

		Xml open(final String ns, final String name) {
			sb.append('<').append(name);
			if (open.isEmpty() || !open.peek()[0].equals(ns)) {
				sb.append(" xmlns=\"").append(ns).append(":\"");
			}
			sb.append('>');
			open.push(new String[] { ns, name });
			return this;
		}

		Xml open(final String name) {
			return open(open.peek()[0], name);
		}

		Xml close() {
			sb.append("</").append(open.pop()[1]).append('>');
			return this;
		}

		Xml leaf(final String ns, final String name, final Object text) {
			open(ns, name);
			sb.append(esc(String.valueOf(text == null ? "" : text)));
			return close();
		}

		Xml leaf(final String name, final Object text) {
			return leaf(open.peek()[0], name, text);
		}

		/** Writes a stored element with its children. */
		Xml element(final Element e) {
			final String ns = e.getNamespaceURI();
			open(ns == null ? open.peek()[0] : ns.replaceAll(":$", ""), e.getLocalName());
			final List<Element> children = kids(e, null);
			if (children.isEmpty()) {
				sb.append(esc(e.getTextContent()));
			}
			for (final Element c : children) {
				element(c);
			}
			return close();
		}

		String done() {
			while (!open.isEmpty()) {
				close();
			}
			return sb.toString();
		}
	}
}
