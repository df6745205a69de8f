package com.galmeren.eas.mobcon.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.galmeren.eas.EasTraffic;
import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;

import easserver.EasServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionDiscoveryTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets a fresh server and an
	 * empty command log.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final EasServer server = EasServer.start();
	private final EasTraffic traffic = new EasTraffic();

	@After
	public void stop() {
		traffic.close();
		server.stop();
	}

	/**
	 * Settings > account, new server saved: the account takes the highest version the server offers and the setup
	 * goes on to provision. PolicyManager cannot read the policy key (blank tag names), so FolderSync is refused.
	 */
	@Test
	public void savingTheAccountTakesTheServersVersion() throws Exception {
		// The server offers two versions, and the assertion below expects the higher one, 12.0.
		server.setProtocolVersions("2.5,12.0");
		server.addUser("ann@example.com", "ann", "secret");
		TestAccount.save(context, server, "ann@example.com", "ann", "secret", 13);
		final Activity menu = Start.open(shadowOf(Start.launch()).getNextStartedActivity());
		final GridView grid = menu.findViewById(R.id.gridview);
		// Grid position 8 is the Settings entry of the main menu.
		grid.performItemClick(grid, 8, 8);
		final SettingsExpList settings = (SettingsExpList) Start.open(shadowOf(menu).getNextStartedActivity());
		settings.onChildClick(settings.getResources().getStringArray(R.array.settings_account_sub_list)[0]);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation's click posts its work to the main looper, so idling is needed before
		// the account screen has been started.
		shadowOf(Looper.getMainLooper()).idle();
		final AccountSettings screen = (AccountSettings) Start.open(shadowOf(settings).getNextStartedActivity());

		((EditText) screen.findViewById(R.id.txtAccSetServer)).setText("localhost:" + server.port());
		screen.findViewById(R.id.btnAccSetOk).performClick();
		// This dialog is kept so the wait below can tell when the background setup has shown a
		// different dialog.
		final AlertDialog reset = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EasTraffic.await(() -> ShadowAlertDialog.getLatestDialog() != reset);

		assertEquals("12.0", screen.account.getProtocolVersion());
		// The full command sequence is compared in order, so any extra, missing or reordered
		// request fails the test.
		assertEquals(Arrays.asList("OPTIONS", "OPTIONS", "Provision", "Provision", "FolderSync"), traffic.commands);
		assertEquals("Device Provisioning required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private String versionOrError(final String password) {
		final Account account = new Account();
		account.setServerName("127.0.0.1:" + server.port());
		account.setUsername("ann");
		account.setPassword(new com.galmeren.conemail.provider.Account().encode(password));
		try {
			AccountManager.checkProtocolVersion(context, account);
			return account.getProtocolVersion();
		} catch (final RuntimeException e) {
			return e.getMessage();
		}
	}

	/** The version rules, and the texts the setup shows when the version request fails. */
	@Test
	public void versionRulesAndErrorTexts() {
		server.addUser("ann@example.com", "ann", "secret");
		server.setProtocolVersions("2.5");
		assertEquals("2.5", versionOrError("secret"));
		server.setProtocolVersions("1.0,2.0");
		// Neither offered version is accepted, so the error text carries the server's own list
		// after the fixed prefix.
		assertEquals(context.getString(R.string.exc_unsupported_prot_version) + "1.0,2.0", versionOrError("secret"));
		assertEquals(context.getString(R.string.account_setup_failed_dlg_auth_message), versionOrError("wrong"));
		// With no active network, the check fails with the hard-coded text expected on the next
		// line.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Network not available, Try again later", versionOrError("secret"));
	}
}
