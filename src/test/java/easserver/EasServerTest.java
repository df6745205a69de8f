/*
 * Starts the ActiveSync server on a free loopback port and walks one account through the protocol
 * over real HTTP with WBXML bodies. It checks OPTIONS for the offered versions and a FolderSync
 * refused before provisioning. It then runs the two-step Provision that trades a temporary policy
 * key for a final one, a FolderSync that lists the Inbox, and two Syncs. Requests go through open
 * and post, which add Basic credentials, the 12.1 version header and, once known, the policy key;
 * find takes one tag's text out of a reply.
 */
package easserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.galmeren.eas.encoding.ProvisionHelper;

/** The ActiveSync stand-in over real HTTP: versions, provisioning, folder list and a mail sync. */
public class EasServerTest {

	private EasServer server;

	@Test
	public void answersProvisionFolderSyncAndSync() throws Exception {
		server = EasServer.start();
		try {
			server.addUser("ann@example.com", "ann", "pw").addMail("Inbox", "bob@example.com", "ann@example.com",
					"Lunch", "At noon?");

			final HttpURLConnection options = open("", null);
			options.setRequestMethod("OPTIONS");
			assertEquals(200, options.getResponseCode());
			assertEquals("2.5,12.0,12.1", options.getHeaderField("MS-ASProtocolVersions"));

			final String folderSync = "<FolderSync xmlns=\"FolderHierarchy:\"><SyncKey>0</SyncKey></FolderSync>";
			// With no policy key yet, the server answers HTTP 449, which post hands back as text
			// because the status is not 200.
			assertEquals("449", post("FolderSync", null, folderSync));

			final String ask = "<Provision xmlns=\"Provision:\"><Policies><Policy><PolicyType>MS-EAS-Provisioning-WBXML"
					+ "</PolicyType></Policy></Policies></Provision>";
			final String first = post("Provision", null, ask);
			assertTrue(first, first.contains("<MinDevicePasswordLength>4</MinDevicePasswordLength>"));
			final String temp = find(first, "PolicyKey");
			// The acknowledgement repeats the request with the temporary key and Status 1 inside
			// the Policy, and the header also carries the temporary key. The final key in the
			// reply must differ from it.
			final String second = post("Provision", temp, ask.replace("</PolicyType>",
					"</PolicyType><PolicyKey>" + temp + "</PolicyKey><Status>1</Status>"));
			final String key = find(second, "PolicyKey");
			assertNotEquals(temp, key);

			final String folders = post("FolderSync", key, folderSync);
			// The Inbox is picked out by type 2 under the root (ParentId 0); the captured server
			// id becomes the CollectionId of both Syncs.
			final Matcher inbox = Pattern.compile("<ServerId>(\\w+)</ServerId><ParentId>0</ParentId>"
					+ "<DisplayName>Inbox</DisplayName><Type>2</Type>").matcher(folders);
			assertTrue(folders, inbox.find());

			final String sync = "<Sync xmlns=\"AirSync:\"><Collections><Collection><SyncKey>%s</SyncKey><CollectionId>"
					+ inbox.group(1) + "</CollectionId></Collection></Collections></Sync>";
			// Sync key 0 only opens the collection and returns a new key, so no Add may come back
			// yet. The second Sync, sent with that key, must bring the stored mail.
			final String initial = post("Sync", key, String.format(sync, "0"));
			assertFalse(initial, initial.contains("<Add>"));
			final String mails = post("Sync", key, String.format(sync, find(initial, "SyncKey")));
			assertTrue(mails, mails.contains("<Add><ServerId>") && mails.contains(">Lunch</Subject>"));
		} finally {
			server.stop();
		}
	}

	private HttpURLConnection open(final String query, final String policyKey) throws Exception {
		final HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/Microsoft-Server-ActiveSync" + query).openConnection();
		// The server keeps only the part after the last backslash as the login, so "CORP\\ann"
		// matches the user "ann".
		c.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString("CORP\\ann:pw".getBytes(StandardCharsets.UTF_8)));
		c.setRequestProperty("MS-ASProtocolVersion", "12.1");
		if (policyKey != null) {
			c.setRequestProperty("X-MS-PolicyKey", policyKey);
		}
		return c;
	}

	/** Posts a command; the reply as XML, or the HTTP status if it is not 200. */
	private String post(final String cmd, final String policyKey, final String xml) throws Exception {
		final HttpURLConnection c = open("?Cmd=" + cmd + "&User=ann&DeviceId=dev1&DeviceType=Android", policyKey);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/vnd.ms-sync.wbxml");
		c.getOutputStream().write((byte[]) ProvisionHelper.encode(xml).get(0));
		if (c.getResponseCode() != 200) {
			return String.valueOf(c.getResponseCode());
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return ProvisionHelper.toXml(out.toByteArray());
	}

	private static String find(final String xml, final String tag) {
		// "[^<]+" only matches an element that holds plain text, and the first match wins. A
		// missing tag fails the test, and the reply is shown in the failure message.
		final Matcher m = Pattern.compile("<" + tag + ">([^<]+)</" + tag + ">").matcher(xml);
		assertTrue(xml, m.find());
		return m.group(1);
	}
}
