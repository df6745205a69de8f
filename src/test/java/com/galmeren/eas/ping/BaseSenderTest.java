/*
 * Runs BaseSender and PingSender against a JDK HttpServer on a free loopback port. Its one handler
 * records the last exchange and body, and it answers by request. OPTIONS gets a versions header,
 * Provision gets HTTP 449, ItemOperations and FolderSync get WBXML encoded through
 * ProvisionHelper, and anything else gets an empty 200. The tests check the URL, headers and body
 * that go out and the flat lists the replies turn into. They also check the stored-password and
 * attachment stream cipher of the provider Account.
 */
package com.galmeren.eas.ping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.exception.SyncException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseSender against a small local HTTP server, and the password/attachment cipher. */
@RunWith(RobolectricTestRunner.class)
public class BaseSenderTest {

	private HttpServer server;
	/**
	 * Each request overwrites this and lastBody, so the assertions always read the most recent
	 * exchange.
	 */
	private HttpExchange last;
	private byte[] lastBody;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which account() reads back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			last = ex;
			lastBody = IOUtils.toByteArray(ex.getRequestBody());
			final String query = ex.getRequestURI().getQuery();
			byte[] reply = new byte[0];
			int code = 200;
			// OPTIONS is tested before the query is read, so a version request without a query
			// string never reaches startsWith.
			if ("OPTIONS".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("MS-ASProtocolVersions", "2.5,12.0,12.1");
			} else if (query.startsWith("Cmd=Provision")) {
				code = 449;
			} else if (query.startsWith("Cmd=ItemOperations")) {
				reply = wbxml("<ItemOperations xmlns=\"ItemOperations:\" xmlns:B=\"AirSyncBase:\"><Status>1</Status>"
						+ "<Response><Fetch><Status>1</Status><Properties><B:Body><B:Type>1</B:Type>"
						+ "<B:Data>Hello</B:Data></B:Body></Properties></Fetch></Response></ItemOperations>");
			} else if (query.startsWith("Cmd=FolderSync")) {
				reply = wbxml("<FolderSync xmlns=\"FolderHierarchy:\"><Status>1</Status><SyncKey>k1</SyncKey></FolderSync>");
			}
			// A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body
			// instead.
			ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
			if (reply.length > 0) {
				ex.getResponseBody().write(reply);
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static byte[] wbxml(final String xml) {
		// prepare is called before every encode so the codec is set up even when this helper runs
		// first.
		ProvisionHelper.prepare();
		return (byte[]) ProvisionHelper.encode(xml).get(0);
	}

	private Account account() {
		final Account account = new Account();
		account.setServerName("127.0.0.1:" + server.getAddress().getPort());
		account.setUsername("ann");
		account.setDomain("CORP");
		// The password is stored in the encoded form the app keeps; the Authorization header below
		// shows that it is decoded back to "secret".
		account.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		account.setProtocolVersion("12.1");
		// An empty policy is what goes out as X-MS-PolicyKey 0.
		account.setPolicy("");
		return account;
	}

	@Test
	public void sendsCommandsAndMapsReplies() {
		final Account account = account();
		final Vector request = ProvisionHelper.encode("<FolderSync xmlns=\"FolderHierarchy:\"><SyncKey>0</SyncKey></FolderSync>");
		assertEquals(Arrays.asList("FolderSync", "Status", "1", "SyncKey", "k1"),
				new BaseSender().send(context, account, "FolderSync", request));
		assertEquals("/Microsoft-Server-ActiveSync", last.getRequestURI().getPath());
		assertTrue(last.getRequestURI().getQuery(),
				last.getRequestURI().getQuery().matches("Cmd=FolderSync&User=ann&DeviceId=[0-9a-f]{32}&DeviceType=Android"));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("CORP\\ann:secret".getBytes(StandardCharsets.UTF_8)),
				last.getRequestHeaders().getFirst("Authorization"));
		assertEquals("12.1", last.getRequestHeaders().getFirst("MS-ASProtocolVersion"));
		assertEquals("0", last.getRequestHeaders().getFirst("X-MS-PolicyKey"));
		assertEquals("application/vnd.ms-sync.wbxml", last.getRequestHeaders().getFirst("Content-Type"));
		assertArrayEquals((byte[]) request.get(0), lastBody);

		try {
			// The 449 reply surfaces as a SyncException rather than as a returned list.
			new BaseSender().send(context, account, "Provision", request);
			fail();
		} catch (SyncException e) {
			assertEquals("Device Provisioning required", e.getMessage());
		}

		// The MIME text becomes the body, the second string is appended to the query, and with "1"
		// as the third the query ends in SaveInSent=T.
		final Vector mail = new Vector(Arrays.asList("Subject: hi\r\n\r\nbody", "&CollectionId=5&ItemId=7", "1"));
		assertEquals(Arrays.asList("Success"), new BaseSender().send(context, account, "SmartReply", mail));
		assertTrue(last.getRequestURI().getQuery().endsWith("&CollectionId=5&ItemId=7&SaveInSent=T"));
		assertEquals("message/rfc822", last.getRequestHeaders().getFirst("Content-Type"));
		assertEquals("Subject: hi\r\n\r\nbody", new String(lastBody, StandardCharsets.UTF_8));

		final BaseSender fetch = new BaseSender();
		// prepare() comes before the ItemOperations send, whose reply is reduced to the body data
		// alone.
		fetch.prepare();
		assertEquals(Arrays.asList("Hello"), fetch.send(context, account, "ItemOperations", request));

		// requestVersion sends OPTIONS and returns the MS-ASProtocolVersions header value as it
		// stands.
		assertEquals(Arrays.asList("2.5,12.0,12.1"), new BaseSender().requestVersion(context, account, "Version"));
		assertEquals("OPTIONS", last.getRequestMethod());
	}

	@Test
	public void cipherStoresPasswordsAndAttachments() throws Exception {
		final com.galmeren.conemail.provider.Account cipher = new com.galmeren.conemail.provider.Account();
		cipher.open();
		final String stored = cipher.encodePassword("pa55w0rd");
		assertNotEquals("pa55w0rd", stored);
		assertEquals("pa55w0rd", cipher.findByPassword(stored));
		// A plain password is not a stored value, so the lookup gives null.
		assertNull(cipher.findByPassword("pa55w0rd"));
		cipher.close();

		final byte[] data = new byte[10000];
		// A fixed seed makes the 10000 bytes the same on every run.
		new java.util.Random(1).nextBytes(data);
		final File file = File.createTempFile("att", null);
		cipher.prepare();
		final OutputStream out = cipher.wrap(new FileOutputStream(file));
		out.write(data);
		out.close();
		final byte[] raw = IOUtils.toByteArray(new FileInputStream(file));
		// The file must be longer than the data and must not begin with the plain bytes.
		assertTrue(raw.length > data.length && !Arrays.equals(data, Arrays.copyOf(raw, data.length)));
		// A second instance with prepare() reads the file back, so the stream does not rely on
		// state kept by the writer.
		final com.galmeren.conemail.provider.Account reader = new com.galmeren.conemail.provider.Account();
		reader.prepare();
		final InputStream in = reader.wrapStream(new FileInputStream(file));
		assertArrayEquals(data, IOUtils.toByteArray(in));
		in.close();
		file.delete();
	}

	@Test
	public void aFailedRequestLeavesNoWatchdogBehind() {
		try {
			// Provision gets 449 here too, so the request fails after its watchdog was scheduled.
			new PingSender().sendRequest(context, account(), "Provision", new Vector(Arrays.asList(new byte[0])));
			fail();
		} catch (SyncException e) {
			assertEquals("Device Provisioning required", e.getMessage());
		}
		// a live watchdog would later mark the next request as timed out, and it would be sent again
		try {
			// java.util.Timer throws IllegalStateException once cancelled, so a successful
			// schedule means the shared timer is still running.
			PingSender.timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 1000L);
			fail("the watchdog of the failed request is still running");
		} catch (IllegalStateException cancelled) {
		}
	}
}
