/*
 * Runs a loopback mail server for tests. The constructor binds a free port and starts a daemon
 * thread whose run loop accepts connections and serves each one on its own daemon thread. serve
 * records every nonempty line in commands and answers it from the IMAP or SMTP branch, comparing
 * credentials with the login string built once. stop closes the listening socket, which makes
 * accept throw and ends run, then closes each accepted client.
 */
package com.galmeren.conemail.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a tiny IMAP or SMTP server on 127.0.0.1 (free port) with one login; it keeps the
 * command lines it got. IMAP answers LOGIN, SELECT (empty inbox), IDLE and LOGOUT; SMTP answers
 * EHLO, AUTH PLAIN and QUIT.
 */
public final class FakeMailServer implements Runnable {
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final ServerSocket server;
	private final boolean imap;
	private final String login;

	public FakeMailServer(final boolean imap, final String user, final String password) throws IOException {
		this.imap = imap;
		login = imap ? "\"" + user + "\" \"" + password + "\"" : "\0" + user + "\0" + password;
		// Port 0 lets the system pick a free port, which port() reads back; the socket listens on
		// the loopback address only.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final Thread acceptor = new Thread(this);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (final Socket client : clients)
			client.close();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket client = server.accept();
				clients.add(client);
				final Thread t = new Thread(() -> serve(client));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
		}
	}

	private void serve(final Socket client) {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			final Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
			String reply = imap ? "* OK ready" : "220 ready";
			// The loop starts from an empty line so that the greeting is written before anything
			// is read; it ends at end of stream or once reply is cleared.
			for (String line = ""; line != null && reply != null; line = in.readLine()) {
				if (!line.isEmpty()) {
					commands.add(line);
					// The split yields at most three parts: an IMAP line gives tag, command and
					// arguments, and an SMTP line gives the command and then the rest, so AUTH
					// PLAIN leaves the Base64 payload in w[2].
					final String[] w = line.split(" ", 3);
					final String cmd = (imap ? (w.length > 1 ? w[1] : "") : w[0]).toUpperCase();
					final String arg = w.length > (imap ? 2 : 1) ? w[w.length - 1] : "";
					if (imap)
						reply = cmd.equals("LOGIN") ? w[0] + (arg.equals(login) ? " OK" : " NO refused")
								: cmd.equals("SELECT") ? "* 0 EXISTS\r\n" + w[0] + " OK"
										: cmd.equals("IDLE") ? "+ idling" : w[0] + " OK";
					else
						reply = cmd.equals("EHLO") ? "250-hello\r\n250 AUTH PLAIN"
								: cmd.equals("AUTH") ? (new String(Base64.getDecoder().decode(w[2]), StandardCharsets.UTF_8)
										.equals(login) ? "235 ok" : "535 refused") : cmd.equals("QUIT") ? "221 bye" : "250 ok";
				}
				out.write(reply + "\r\n");
				out.flush();
				// The farewell reply has already gone out; clearing reply ends the loop, which
				// then closes the socket.
				if (reply.startsWith("221") || line.toUpperCase().endsWith(" LOGOUT"))
					reply = null;
			}
			client.close();
		} catch (IOException closed) {
		}
	}
}
