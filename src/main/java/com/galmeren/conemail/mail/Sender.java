package com.galmeren.conemail.mail;

import android.content.Context;
import android.util.Base64;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The outgoing (SMTP) server of an account, named by its sender URI
 * (smtp[+ssl+]://user:password@host:port): opens a logged-in session and sends plain text mails.
 */
public final class Sender {

	private final boolean ssl;
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private MailConnection connection;

	private Sender(String uri) throws MessagingException {
		try {
			URI u = new URI(uri);
			ssl = String.valueOf(u.getScheme()).contains("+ssl");
			host = u.getHost();
			port = u.getPort() != -1 ? u.getPort() : ssl ? 465 : 587;
			String info = u.getUserInfo();
			int colon = info == null ? -1 : info.indexOf(':');
			user = colon < 0 ? info : info.substring(0, colon);
			password = colon < 0 ? "" : info.substring(colon + 1);
		} catch (URISyntaxException e) {
			throw new MessagingException(e.getMessage());
		}
	}

	/** A sender for the URI. */
	public static Sender getInstance(Context context, String uri) throws MessagingException {
		return new Sender(uri);
	}

	/**
	 * Connects, greets the server and, when the URI names a user, logs in (AUTH PLAIN); a refused
	 * login is an AuthenticationException.
	 */
	public void open() throws MessagingException, SecurityCheckException {
		close();
		MailConnection c = new MailConnection(host, port, ssl);
		try {
			reply(c, "220");
			command(c, "EHLO localhost", "250");
			if (user != null && user.length() > 0) {
				c.writeLine("AUTH PLAIN " + Base64.encodeToString(("\0" + user + "\0" + password)
						.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				String line = reply(c, null);
				if (!line.startsWith("235"))
					throw new AuthenticationException(line);
			}
		} catch (MessagingException e) {
			c.close();
			throw e;
		}
		connection = c;
	}

	/** Sends a plain text mail over the open session. */
	public void sendMessage(String from, String to, String subject, String text) throws MessagingException {
		if (connection == null)
			throw new MessagingException("Not connected");
		command(connection, "MAIL FROM:<" + from + ">", "250");
		command(connection, "RCPT TO:<" + to + ">", "25");
		command(connection, "DATA", "354");
		StringBuilder mail = new StringBuilder();
		mail.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()))
				.append("\r\nFrom: ").append(from).append("\r\nTo: ").append(to).append("\r\nSubject: ").append(subject)
				.append("\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n");
		for (String line : ("\n" + text).replace("\r\n", "\n").split("\n", -1))
			mail.append(line.startsWith(".") ? "." : "").append(line).append("\r\n");
		mail.append(".");
		command(connection, mail.toString(), "250");
	}

	/** Ends the session, if one is open. */
	public void close() {
		if (connection != null) {
			try {
				command(connection, "QUIT", "221");
			} catch (MessagingException e) {
			}
			connection.close();
			connection = null;
		}
	}

	private static void command(MailConnection c, String line, String code) throws MessagingException {
		c.writeLine(line);
		reply(c, code);
	}

	/** Reads a (multi-line) reply; a code other than the expected one is an error. Returns its last line. */
	private static String reply(MailConnection c, String code) throws MessagingException {
		String line = c.readLine();
		while (line.length() > 3 && line.charAt(3) == '-')
			line = c.readLine();
		if (code != null && !line.startsWith(code))
			throw new MessagingException(line);
		return line;
	}
}
