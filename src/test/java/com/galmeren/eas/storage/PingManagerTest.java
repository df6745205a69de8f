package com.galmeren.eas.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.sync2.SyncHelper;

import easserver.EasServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PingManagerTest {
	private final EasServer server = EasServer.start();

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * A Ping goes out only with a network, push on and no Ping of the account open; before it the 10-minute CALL_PING
	 * alarm is set. A device the server wants provisioned gets HTTP 449, which handlePing passes on (its status 3-8
	 * branches that provision are for Ping answers, and the blank element names read every answer as status 1).
	 */
	@Test
	public void pingNeedsNetworkPushOnAndNoOpenPing() {
		final Application app = RuntimeEnvironment.getApplication();
		final String email = "fay@example.com";
		server.addUser(email, "fay", "secret");
		TestAccount.save(app, server, email, "fay", "secret", 13);
		// the sync keys as FolderSync and a contacts sync leave them
		final SyncKeyDao keys = new SyncKeyDao(app);
		final String[] columns = { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY" };
		keys.insertSyncKey(columns, new String[] { "1", "Inbox", "0" }, email);
		keys.insertSyncKey(columns, new String[] { "9", "Contacts", "5" }, email);
		keys.close();
		final Account account = new Account();
		account.setEmail(email);
		account.setServerName("127.0.0.1:" + server.port());
		account.setUsername("fay");
		account.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		account.setProtocolVersion("12.1");
		SyncHelper.initialize(app);
		PingService.pingAllowed = true;
		final PingManager manager = PingManager.getManager(email);

		PingService.directPushActive.put(email, Boolean.FALSE);
		PingManager.pingingAccounts.put(email, Boolean.FALSE);
		manager.handlePing(app, account, app);
		PingService.directPushActive.put(email, Boolean.TRUE);
		PingManager.pingingAccounts.put(email, Boolean.TRUE);
		manager.handlePing(app, account, app);
		assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		PingManager.pingingAccounts.put(email, Boolean.FALSE);
		assertEquals("Device Provisioning required",
				assertThrows(SyncException.class, () -> manager.handlePing(app, account, app)).getMessage());
		assertEquals("CALL_PING", shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().get(0).operation).getSavedIntent().getAction());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PingManager.pingingAccounts.put(email, Boolean.FALSE);
		assertEquals("Network not available, Try again later",
				assertThrows(SyncException.class, () -> manager.handlePing(app, account, app)).getMessage());
	}
}
