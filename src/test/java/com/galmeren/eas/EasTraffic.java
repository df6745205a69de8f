package com.galmeren.eas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.ping.BaseSender;
import com.galmeren.eas.request.PolicyBuilder;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: records the command of each ActiveSync request the app opens ("OPTIONS" for the version request; the
 * JDK asks the default ProxySelector for every connection) until close(); provisions a saved account's device as a
 * finished setup leaves it; waits for background jobs.
 */
public final class EasTraffic extends ProxySelector {

	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private final ProxySelector before = ProxySelector.getDefault();

	public EasTraffic() {
		ProxySelector.setDefault(this);
	}

	@Override
	public List<Proxy> select(final URI uri) {
		commands.add(uri.getQuery() == null ? "OPTIONS" : uri.getQuery().replaceAll("^Cmd=([^&]*).*", "$1"));
		return Collections.singletonList(Proxy.NO_PROXY);
	}

	@Override
	public void connectFailed(final URI uri, final SocketAddress address, final IOException e) {
	}

	public void close() {
		ProxySelector.setDefault(before);
	}

	/** Provision exchange (policy key, then its acknowledgement); the final key goes to the account's POLICY. */
	public static void provision(final Context context, final EasServer server, final String email, final String user,
			final String password) {
		final Account account = new Account();
		account.setServerName("127.0.0.1:" + server.port());
		account.setUsername(user);
		account.setPassword(new com.galmeren.conemail.provider.Account().encode(password));
		account.setPolicy("");
		for (int i = 0; i < 2; i++) {
			ProvisionHelper.prepare();
			final Vector reply = new BaseSender().send(context, account, "Provision",
					ProvisionHelper.encode(PolicyBuilder.getInstance().buildPolicy(account)));
			account.setPolicy((String) reply.get(reply.indexOf("PolicyKey") + 1));
		}
		final AccountDatabase db = new AccountDatabase(context);
		db.updateRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(email), new String[] { "POLICY" }, new String[] { account.getPolicy() });
		db.close();
	}

	/** Runs the main looper until done holds (at most 10 s). */
	public static void await(final BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
