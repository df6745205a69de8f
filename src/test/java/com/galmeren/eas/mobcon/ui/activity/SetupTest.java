package com.galmeren.eas.mobcon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.conemail.activity.setup.AccountSetupCheckSettings;
import com.galmeren.conemail.activity.setup.AccountSetupNames;
import com.galmeren.conemail.mail.FakeMailServer;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.sync2.SyncHelper;

import easserver.EasServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Account setup from the first-run screen: the provider list and the operator lookup. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	private final EasServer server = EasServer.start();

	@After
	public void stop() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 200 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	/** The message of the last dialog shown, or "". */
	public static String dialogText() {
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** First run: EASSync, Introduction, UserSelection; returns UserSelection. */
	static Activity userSelection() throws Exception {
		return Start.press(Start.press(Start.launch(), "btnsetup"), "btnintro");
	}

	/** From the first run as a personal user to the provider list, whose row is clicked; returns the screen it opens. */
	public static Activity provider(final int row) throws Exception {
		final Activity select = userSelection();
		select.findViewById(R.id.radio0).performClick();
		select.findViewById(R.id.btnuserselect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return provider(Start.open(shadowOf(select).getNextStartedActivity()), row);
	}

	/** Clicks the row of the provider list (0 Hotmail, 1 Google, 2 Other); returns the screen it opens. */
	public static Activity provider(final Activity list, final int row) throws Exception {
		final ListView rows = (ListView) list.findViewById(R.id.providerlist);
		rows.layout(0, 0, 480, 800);
		rows.getChildAt(row).findViewById(row).performClick();
		if (row == 1)
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return Start.open(shadowOf(list).getNextStartedActivity());
	}

	/** Fills the Hotmail/Google form, the hidden server field with the stand-in, and presses OK. */
	public static void submit(final Activity settings, final EasServer server, final String email, final String password) {
		((EditText) settings.findViewById(R.id.txtAccSetServer)).setText("127.0.0.1:" + server.port());
		((CheckBox) settings.findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText(email);
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText(password);
		settings.findViewById(R.id.btnAccSetOk).performClick();
	}

	@Test
	public void hotmailEntryChecksTheServerAndProvisions() throws Exception {
		server.addUser("ann@hotmail.test", "ann@hotmail.test", "secret");
		final Activity settings = provider(0);
		submit(settings, server, "ann@hotmail.test", "secret");
		assertEquals(ProgressView.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The Provision answer's key is never stored (blank table prefix and blank element names in
		// PolicyManager), so the FolderSync after it is refused: the code's error dialog ends the path.
		waitFor(() -> dialogText().equals("Device Provisioning required"));
	}

	@Test
	public void googleEntryWithWrongPasswordShowsTheError() throws Exception {
		server.addUser("bea@gmail.test", "bea@gmail.test", "secret");
		final Activity settings = provider(1);
		submit(settings, server, "bea@gmail.test", "wrong");
		waitFor(() -> dialogText().equals(settings.getString(R.string.account_setup_failed_dlg_auth_message)));
	}

	/** The lookup's Exchange answers (Ver 6/7) fix the server to m.google.com/m.hotmail.com: the IMAP answer (Ver 9) is tested. */
	@Test
	public void operatorLookupSetsUpTheImapAccount() throws Exception {
		final FakeMailServer imap = new FakeMailServer(true, "cid", "pw"), smtp = new FakeMailServer(false, "cid", "pw");
		try {
			server.addUser("cid@corp.test", "cid", "pw").setLookup("5551234567", 9, "Incoming_Port:" + imap.port(),
					"SMTP_Port:" + smtp.port());
			SyncHelper.lookupServer = "http://127.0.0.1:" + server.port();
			final Context app = RuntimeEnvironment.getApplication();
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Op");
			final Activity select = userSelection();
			select.findViewById(R.id.radio1).performClick();
			((EditText) select.findViewById(R.id.password)).setText("pw");
			select.findViewById(R.id.btnuserselect).performClick();
			final Intent[] check = new Intent[1];
			waitFor(() -> (check[0] = shadowOf(select).getNextStartedActivity()) != null
					&& check[0].getComponent().getClassName().equals(AccountSetupCheckSettings.class.getName()));
			final Activity checking = Start.open(check[0]);
			waitFor(checking::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(checking).getResultCode());
			shadowOf(select).receiveResult(check[0], Activity.RESULT_OK, null);
			assertEquals("cid@corp.test", EmailContent.Account.findAll(app).get(0).getEmailAddress());
			assertEquals(AccountSetupNames.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
			assertTrue(imap.commands.get(0).contains("LOGIN \"cid\" \"pw\""));
		} finally {
			imap.stop();
			smtp.stop();
			SyncHelper.lookupServer = null;
		}
	}
}
