package com.galmeren.conemail.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A line-based connection to a mail server, plain or over SSL (certificate and host name
 * checked).
 */
final class MailConnection {

	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;
	private int tag;

	/** Connects; a failed SSL handshake is a SecurityCheckException, any other failure a MessagingException. */
	MailConnection(String host, int port, boolean ssl) throws MessagingException, SecurityCheckException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), 15000);
			s.setSoTimeout(60000);
			if (ssl) {
				SSLSocket secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, host, port, true);
				SSLParameters params = secure.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				secure.setSSLParameters(params);
				secure.startHandshake();
				s = secure;
			}
			socket = s;
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
		} catch (SSLException e) {
			close(s);
			throw new SecurityCheckException(e.getMessage());
		} catch (IOException e) {
			close(s);
			throw new MessagingException(e.toString());
		}
	}

	/** The next IMAP command tag of this connection. */
	String nextTag() {
		return "a" + (++tag);
	}

	/** Reads one line; the end of the stream is an error. */
	String readLine() throws MessagingException {
		String line;
		try {
			line = in.readLine();
		} catch (IOException e) {
			throw new MessagingException(e.toString());
		}
		if (line == null)
			throw new MessagingException("Connection closed by the server");
		return line;
	}

	/** Sends one line (CRLF added). */
	void writeLine(String line) throws MessagingException {
		try {
			out.write(line + "\r\n");
			out.flush();
		} catch (IOException e) {
			throw new MessagingException(e.toString());
		}
	}

	/** Sets how long a read may wait, in milliseconds. */
	void setTimeout(int millis) throws MessagingException {
		try {
			socket.setSoTimeout(millis);
		} catch (IOException e) {
			throw new MessagingException(e.toString());
		}
	}

	void close() {
		close(socket);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
