package com.galmeren.conemail.mail;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The incoming server of an account, named by its store URI
 * (imap|pop3|pop[+ssl+]://user:password@host:port): checks the login, keeps an IMAP IDLE
 * session on the inbox that reports new mail, and reads the inbox headers. Instances are
 * cached per URI.
 */
public final class Store {

	private static final HashMap<String, Store> STORES = new HashMap<String, Store>();

	final Context context;
	private final boolean imap;
	private final boolean ssl;
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	/** The connection in IMAP IDLE, null while no session runs. */
	private MailConnection idle;

	private Store(String uri, Context context) throws MessagingException {
		try {
			URI u = new URI(uri);
			String scheme = String.valueOf(u.getScheme());
			imap = scheme.startsWith("imap");
			if (!imap && !scheme.startsWith("pop"))
				throw new MessagingException("Unknown store type " + scheme);
			ssl = scheme.contains("+ssl");
			host = u.getHost();
			port = u.getPort() != -1 ? u.getPort() : imap ? (ssl ? 993 : 143) : (ssl ? 995 : 110);
			String info = u.getUserInfo();
			int colon = info == null ? -1 : info.indexOf(':');
			user = colon < 0 ? info : info.substring(0, colon);
			password = colon < 0 ? "" : info.substring(colon + 1);
		} catch (URISyntaxException e) {
			throw new MessagingException(e.getMessage());
		}
		this.context = context.getApplicationContext();
	}

	/**
	 * The store of the URI, created on first use.
	 *
	 * @param callbacks unused
	 */
	public static synchronized Store getInstance(String uri, Context context, Object callbacks) throws MessagingException {
		Store store = STORES.get(uri);
		if (store == null) {
			store = new Store(uri, context);
			STORES.put(uri, store);
		}
		return store;
	}

	/** Forgets the cached store of the URI. */
	public static synchronized void removeInstance(String uri) {
		STORES.remove(uri);
	}

	/** Connects and logs in; a refused login is an AuthenticationException. */
	public void checkSettings() throws MessagingException, SecurityCheckException {
		logout(login());
	}

	/**
	 * Starts an IMAP IDLE session on the inbox unless one runs; new mail arriving during it
	 * brings the new-mail notification of the account. POP3 has no IDLE.
	 */
	public synchronized void sendIDle(long accountId) throws MessagingException, SecurityCheckException {
		if (!imap)
			throw new MessagingException("IDLE needs an IMAP server");
		if (idle != null)
			return;
		MailConnection c = login();
		int count;
		try {
			count = exists(imapCommand(c, "SELECT INBOX", false));
			c.writeLine(c.nextTag() + " IDLE");
			String line = c.readLine();
			if (!line.startsWith("+"))
				throw new MessagingException(line);
		} catch (MessagingException e) {
			c.close();
			throw e;
		}
		idle = c;
		new IdleThread(this, c, accountId, count).start();
	}

	/** Ends the IDLE session of the store, if one runs. */
	public synchronized void delete() {
		if (idle != null) {
			idle.close();
			idle = null;
		}
	}

	/** Called by the IDLE session when it ends. */
	synchronized void endIdle(MailConnection c) {
		if (idle == c)
			idle = null;
		c.close();
	}

	/** "From: Subject" of each inbox message, newest first. */
	public List<String> getInboxHeaders() throws MessagingException, SecurityCheckException {
		MailConnection c = login();
		List<String> lines = new ArrayList<String>();
		try {
			if (imap) {
				if (exists(imapCommand(c, "SELECT INBOX", false)) > 0)
					lines = imapCommand(c, "FETCH 1:* (BODY.PEEK[HEADER.FIELDS (FROM SUBJECT)])", false);
			} else {
				int count = Integer.parseInt(popCommand(c, "STAT", false).split(" ")[1]);
				for (int i = 1; i <= count; i++) {
					lines.add("* " + i + " FETCH");
					popCommand(c, "TOP " + i + " 0", false);
					for (String line = c.readLine(); !line.equals("."); line = c.readLine())
						lines.add(line);
				}
			}
		} finally {
			logout(c);
		}
		List<String[]> messages = new ArrayList<String[]>();
		String[] message = null;
		for (String line : lines) {
			if (line.startsWith("* ") && line.contains(" FETCH")) {
				message = new String[] {"", ""};
				messages.add(0, message);
			} else if (message != null && line.regionMatches(true, 0, "From:", 0, 5)) {
				message[0] = line.substring(5).trim();
			} else if (message != null && line.regionMatches(true, 0, "Subject:", 0, 8)) {
				message[1] = line.substring(8).trim();
			}
		}
		List<String> headers = new ArrayList<String>();
		for (String[] m : messages)
			headers.add(m[0] + ": " + m[1]);
		return headers;
	}

	/** Connects and logs in; a refused login is an AuthenticationException. */
	private MailConnection login() throws MessagingException, SecurityCheckException {
		MailConnection c = new MailConnection(host, port, ssl);
		try {
			String greeting = c.readLine();
			if (imap) {
				if (greeting.startsWith("* OK"))
					imapCommand(c, "LOGIN " + quote(user) + " " + quote(password), true);
				else if (!greeting.startsWith("* PREAUTH"))
					throw new MessagingException(greeting);
			} else {
				if (!greeting.startsWith("+OK"))
					throw new MessagingException(greeting);
				popCommand(c, "USER " + user, true);
				popCommand(c, "PASS " + password, true);
			}
			return c;
		} catch (MessagingException e) {
			c.close();
			throw e;
		}
	}

	private void logout(MailConnection c) {
		try {
			if (imap)
				imapCommand(c, "LOGOUT", false);
			else
				popCommand(c, "QUIT", false);
		} catch (MessagingException e) {
		}
		c.close();
	}

	/**
	 * Sends a tagged IMAP command and returns the untagged lines of the answer; a NO or BAD
	 * answer is an error (an AuthenticationException for a login).
	 */
	private static List<String> imapCommand(MailConnection c, String command, boolean login) throws MessagingException {
		String tag = c.nextTag() + " ";
		c.writeLine(tag + command);
		List<String> lines = new ArrayList<String>();
		while (true) {
			String line = c.readLine();
			if (!line.startsWith(tag)) {
				lines.add(line);
			} else if (line.startsWith(tag + "OK")) {
				return lines;
			} else {
				throw login ? new AuthenticationException(line.substring(tag.length())) : new MessagingException(line);
			}
		}
	}

	/** Sends a POP3 command and returns its +OK line; -ERR is an error (an AuthenticationException for a login). */
	private static String popCommand(MailConnection c, String command, boolean login) throws MessagingException {
		c.writeLine(command);
		String line = c.readLine();
		if (line.startsWith("+OK"))
			return line;
		throw login ? new AuthenticationException(line) : new MessagingException(line);
	}

	/** The message count of an IMAP SELECT answer ("* n EXISTS"). */
	private static int exists(List<String> lines) {
		for (String line : lines)
			if (line.startsWith("* ") && line.endsWith(" EXISTS"))
				return Integer.parseInt(line.substring(2, line.length() - 7));
		return 0;
	}

	private static String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
