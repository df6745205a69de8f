package com.galmeren.eas.mobcon.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.ping.BaseSender;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;
import easserver.MailStore.User;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs of the tasks and contacts areas: the stand-in user ann, her account saved and provisioned as setup leaves
 * it (the device holds the server's policy key, the account is in the ACCOUNTS list; PolicyManager can't store
 * them itself: its table name is a hidden blank), and the way from the start through a main menu entry.
 */
public abstract class PimRun {

	protected static final String ANN = "ann@example.test";
	protected final Context app = RuntimeEnvironment.getApplication();
	protected EasServer server;
	protected User ann;

	@Before
	public void saveAccount() {
		server = EasServer.start();
		ann = server.addUser(ANN, "ann", "secret");
		TestAccount.save(app, server, ANN, "ann", "secret", 13);
		final Account account = new Account();
		account.setServerName("127.0.0.1:" + server.port());
		account.setUsername("ann");
		account.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		account.setPolicy("");
		final String ask = "<Provision xmlns=\"Provision:\"><Policies><Policy><PolicyType>MS-EAS-Provisioning-WBXML"
				+ "</PolicyType></Policy></Policies></Provision>";
		final Vector temp = new BaseSender().send(app, account, "Provision", ProvisionHelper.encode(ask));
		final Vector key = new BaseSender().send(app, account, "Provision", ProvisionHelper.encode(ask.replace(
				"</PolicyType>", "</PolicyType><PolicyKey>" + temp.get(temp.indexOf("PolicyKey") + 1) + "</PolicyKey><Status>1</Status>")));
		final AccountDatabase db = new AccountDatabase(app);
		db.updateRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(ANN), new String[] { "POLICY" },
				new String[] { (String) key.get(key.indexOf("PolicyKey") + 1) });
		db.close();
		app.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE).edit().putString("0", ANN).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	public static void until(final BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 200);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that the activity starts next and opens it. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Start.open(started[0]);
	}

	/** Opens the screens the activity starts (progress screens as the host would) until one of that class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, final Class<T> screen) throws Exception {
		Activity a;
		while (!screen.isInstance(a = next(from)))
			assertTrue(a.toString(), a instanceof ProgressView);
		return (T) a;
	}

	/** The screen closed: the host hands its result to the screen that started it. */
	public static void back(final Activity parent, final Activity child) {
		until(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** OK of the dialog shown last, as the dialog's handler delivers it. */
	public static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the start: the main menu's entry at that position, its first-sync prompt and the sync; returns its screen. */
	public static <T extends Activity> T openEntry(final int position, final Class<T> screen) throws Exception {
		final Activity menu = next(Start.launch());
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, position, position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the OK's handler starts the progress screen and the sync; the screen opens before the sync's first
		// progress code reaches it (ForwardingHandler), as the host opens it
		final ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (shadowOf(menu).peekNextStartedActivity() == null && !main.isIdle())
			main.runOneTask();
		return next(menu, screen);
	}
}
