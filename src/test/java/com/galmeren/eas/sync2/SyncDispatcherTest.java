package com.galmeren.eas.sync2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeren.eas.EasTraffic;
import com.galmeren.eas.TestAccount;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Requests queued the way the screens queue them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncDispatcherTest {

	private static final String EMAIL = "ann@example.com";
	private final Context context = RuntimeEnvironment.getApplication();
	private final EasServer server = EasServer.start();
	private final EasTraffic traffic = new EasTraffic();
	private final List<Message> replies = new ArrayList<Message>();
	private Activity menu;

	@Before
	public void start() throws Exception {
		server.addUser(EMAIL, "ann", "secret");
		TestAccount.save(context, server, EMAIL, "ann", "secret", 13);
	}

	@After
	public void stop() {
		traffic.close();
		server.stop();
	}

	/** Queues the request for the menu's account and waits for its reply. */
	private Message queue(final int code) throws Exception {
		if (menu == null) {
			menu = Start.open(shadowOf(Start.launch()).getNextStartedActivity());
		}
		final SyncRequest request = new SyncRequest();
		request.account = ReflectionHelpers.getField(menu, "account");
		request.context = menu;
		request.command = code;
		request.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message message) {
				replies.add(Message.obtain(message));
			}
		};
		final int before = replies.size();
		SyncDispatcher.forAccount(EMAIL).dispatch(request);
		EasTraffic.await(() -> replies.size() > before);
		return replies.get(before);
	}

	/**
	 * Provisioning (100, as account setup queues it): version, a Provision for the policy key, PolicyManager on the
	 * reply, a second Provision, then FolderSync. PolicyManager's tag names are blank, so it finds no key and stores
	 * none: the second Provision asks again instead of acknowledging, and the server refuses FolderSync.
	 */
	@Test
	public void provisioningAsksForThePolicyButCannotKeepTheKey() throws Exception {
		final Message reply = queue(100);
		assertEquals(Arrays.asList("OPTIONS", "Provision", "Provision", "FolderSync"), traffic.commands);
		assertEquals(0, reply.what);
		assertEquals(EMAIL, reply.getData().getString("EMAIL"));
		assertEquals("Device Provisioning required", reply.getData().getString("errMsg"));
		final EasDatabase db = new EasDatabase(context);
		assertEquals(1, db.countByTwoColumns("DB_EAS_ACCOUNT" + HashUtil.hashOf(EMAIL), "EMAIL", EMAIL, "POLICY", ""));
		db.close();
	}

	/** The reply is the request code on success, the collection's error code with its text on failure. */
	@Test
	public void repliesWithTheCodeOrTheErrorCode() throws Exception {
		EasTraffic.provision(context, server, EMAIL, "ann", "secret");
		assertEquals(154, queue(154).what);
		server.stop();
		final Message failed = queue(156);
		assertEquals(157, failed.what);
		assertEquals("No response from server, try again later", failed.getData().getString("errMsg"));
	}
}
