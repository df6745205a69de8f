package com.galmeren.eas.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;

/**
 * HTTP layer of ActiveSync: posts a request to the account's server and hands back the reply as
 * the flat list of ProvisionHelper.decode. Failures are thrown as SyncException with the texts
 * the callers compare.
 */
public class BaseSender {

	private static final String PATH = "/Microsoft-Server-ActiveSync";
	private static final String WBXML = "application/vnd.ms-sync.wbxml";

	/** Tries of the current request; a request without answer counts one up. */
	protected int retryCount;

	/** Connect and read timeout in seconds; 0 waits as long as the system does. */
	private int timeout = 0;
	/** Set by prepare: the reply is handed back as its body text alone. */
	private boolean bodyOnly = false;
	/** Set when the watchdog gave up on the running request. */
	private volatile boolean aborted = false;
	private volatile HttpURLConnection connection = null;

	/** The next reply comes back as one element: the text of its Data element (a fetched body). */
	public void prepare() {
		bodyOnly = true;
	}

	public void setTimeout(final short seconds) {
		timeout = seconds;
	}

	/** Stops the watchdog timer that fired. */
	public static void cancelTimer() {
		if (PingSender.timer != null) {
			PingSender.timer.cancel();
		}
	}

	/** Called by the watchdog: counts a try and breaks off the running request. */
	public void handleTimeout() {
		retryCount++;
		aborted = true;
		final HttpURLConnection running = connection;
		if (running != null) {
			running.disconnect();
		}
	}

	/**
	 * Sends a command. The request holds either one byte[] of WBXML, or the raw MIME of a mail
	 * (SendMail, SmartReply, SmartForward) followed by the query addition ("&CollectionId=..&ItemId=.."
	 * or "&LongId=..") and the save-in-sent flag ("1" saves).
	 *
	 * @return the decoded reply; ["Success"] for an empty one; empty if the watchdog broke it off
	 */
	public Vector send(final Context context, final Account account, final String cmd, final Vector request) {
		final boolean mime = request.size() > 0 && request.elementAt(0) instanceof String;
		String query = "";
		if (mime) {
			query = (request.size() > 1 ? request.elementAt(1) : "") + "&SaveInSent="
					+ (request.size() > 2 && "1".equals(request.elementAt(2)) ? "T" : "F");
		}
		final HttpURLConnection c = open(context, account, "POST", "?Cmd=" + cmd + "&User="
				+ encode(account.getUsername()) + "&DeviceId=" + deviceId(context) + "&DeviceType=Android" + query);
		try {
			final byte[] body = mime ? ((String) request.elementAt(0)).getBytes(StandardCharsets.UTF_8)
					: (byte[]) request.elementAt(0);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", mime ? "message/rfc822" : WBXML);
			final OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			check(context, c.getResponseCode());
			final byte[] reply = IOUtils.toByteArray(c.getInputStream());
			final Vector result = new Vector();
			if (reply.length == 0) {
				result.addElement("Success");
				return result;
			}
			final Vector<String> decoded = ProvisionHelper.decode(reply);
			for (int i = 0; i + 1 < decoded.size(); i++) {
				if ("Status".equals(decoded.elementAt(i)) && decoded.elementAt(i + 1).matches("14[234]")) {
					throw new SyncException("Device Provisioning required");
				}
			}
			if (!bodyOnly) {
				return decoded;
			}
			final int data = decoded.indexOf("Data");
			if (data >= 0 && data + 1 < decoded.size()) {
				result.addElement(decoded.elementAt(data + 1));
			}
			return result;
		} catch (IOException e) {
			return failed(e);
		} finally {
			connection = null;
			c.disconnect();
		}
	}

	/** OPTIONS on the ActiveSync path: one element, the server's MS-ASProtocolVersions list (null if none). */
	public Vector requestVersion(final Context context, final Account account, final String cmd) {
		final HttpURLConnection c = open(context, account, "OPTIONS", "");
		try {
			check(context, c.getResponseCode());
			final String versions = c.getHeaderField("MS-ASProtocolVersions");
			if (versions == null) {
				return null;
			}
			final Vector result = new Vector();
			result.addElement(versions);
			return result;
		} catch (IOException e) {
			return failed(e);
		} finally {
			connection = null;
			c.disconnect();
		}
	}

	/** Checks the network and opens a connection with the account's login and protocol headers. */
	private HttpURLConnection open(final Context context, final Account account, final String method,
			final String query) {
		final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		aborted = false;
		try {
			final HttpURLConnection c = (HttpURLConnection) new URL((account.getSsl() == 1 ? "https" : "http") + "://"
					+ account.getServerName() + PATH + query).openConnection();
			if (c instanceof HttpsURLConnection && account.getIgnoreSsl() == 1) {
				trustAll((HttpsURLConnection) c);
			}
			c.setRequestMethod(method);
			c.setConnectTimeout(timeout * 1000);
			c.setReadTimeout(timeout * 1000);
			c.setUseCaches(false);
			final String domain = account.getDomain();
			final String login = (domain == null || domain.length() == 0 ? "" : domain + "\\") + account.getUsername()
					+ ":" + AppState.decode(account.getPassword());
			c.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			if (account.getProtocolVersion() != null) {
				c.setRequestProperty("MS-ASProtocolVersion", account.getProtocolVersion());
			}
			final String policy = account.getPolicy();
			c.setRequestProperty("X-MS-PolicyKey", policy == null || policy.length() == 0 ? "0" : policy);
			connection = c;
			return c;
		} catch (IOException e) {
			throw new SyncException("No response from server, try again later");
		}
	}

	/** Maps an HTTP status other than 200 to the text callers compare. */
	private static void check(final Context context, final int code) {
		if (code == 449) {
			throw new SyncException("Device Provisioning required");
		} else if (code == 401) {
			throw new SyncException(context.getString(R.string.account_setup_failed_dlg_auth_message));
		} else if (code == 403) {
			throw new SyncException("Synchronization not enabled");
		} else if (code == 400) {
			throw new SyncException("Invalid request");
		} else if (code != 200) {
			throw new SyncException("Server error " + code);
		}
	}

	/** An aborted request gives an empty reply; SSL and other failures are thrown as their texts. */
	private Vector failed(final IOException e) {
		if (aborted) {
			return new Vector();
		}
		if (e instanceof SSLPeerUnverifiedException) {
			throw new SyncException("No peer certificate");
		}
		if (e instanceof SSLException) {
			throw new SyncException("Not trusted server certificate");
		}
		retryCount++;
		throw new SyncException("No response from server, try again later");
	}

	/** Accepts any certificate and host name on this connection (the account's IGNORE_SSL). */
	private static void trustAll(final HttpsURLConnection c) throws IOException {
		try {
			final SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(final X509Certificate[] chain, final String type) {
				}

				public void checkServerTrusted(final X509Certificate[] chain, final String type) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());
			c.setSSLSocketFactory(ssl.getSocketFactory());
			c.setHostnameVerifier((host, session) -> true);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** A stable device id: made once and kept in the preferences. */
	private static String deviceId(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("EAS_DEVICE", Context.MODE_PRIVATE);
		String id = prefs.getString("DEVICE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("DEVICE_ID", id).commit();
		}
		return id;
	}

	private static String encode(final String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
