package com.galmeren.conemail.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.galmeren.conemail.activity.MessageList;
import com.galmeren.conemail.mail.FakeMailServer;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.MenuGrid;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.SetupTest;
import com.galmeren.eas.mobcon.ui.activity.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The POP/IMAP wizard from the provider list's Other entry, with loopback IMAP and SMTP servers. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FakeMailServer imap, smtp;

	@After
	public void stop() throws Exception {
		// The autoprobe test starts no server and the wrong-password test starts only IMAP, so
		// either field may still be null here.
		if (imap != null)
			imap.stop();
		if (smtp != null)
			smtp.stop();
	}

	/** The wizard's first screen with the address and password filled in. */
	private static Activity basics(final String email, final String password) throws Exception {
		final Activity basics = SetupTest.provider(2);
		((EditText) basics.findViewById(R.id.account_email)).setText(email);
		((EditText) basics.findViewById(R.id.account_password)).setText(password);
		return basics;
	}

	/** Presses Next on a server screen and hands the settings check's answer back; returns the screen it opens. */
	private static Activity check(final Activity screen) throws Exception {
		// The click only records the settings check intent on the shadow; nothing runs until
		// Start.open opens it.
		screen.findViewById(R.id.account_next).performClick();
		final Intent intent = shadowOf(screen).getNextStartedActivity();
		final Activity checking = Start.open(intent);
		// The check finishes on its own after working off the main thread, so this polls until the
		// checking activity is finishing.
		SetupTest.waitFor(checking::isFinishing);
		// Delivers the check's code and intent to the server screen as its activity result; only
		// then does that screen start its successor.
		shadowOf(screen).receiveResult(intent, shadowOf(checking).getResultCode(), shadowOf(checking).getResultIntent());
		final Intent next = shadowOf(screen).getNextStartedActivity();
		// When the check fails, no activity is started and the same screen comes back, which the
		// wrong-password test relies on before it reads the dialog.
		return next == null ? screen : Start.open(next);
	}

	/**
	 * Returns the same screen so calls can nest, as in check(server(incoming, imap.port())).
	 */
	private static Activity server(final Activity screen, final int port) {
		((EditText) screen.findViewById(R.id.account_server)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.account_port)).setText(String.valueOf(port));
		return screen;
	}

	@Test
	public void autoProbeWithoutAnswerLeadsToManualSetup() throws Exception {
		// No server answers for this domain, so the automatic probe has nothing to find and the
		// wizard must fall back to the incoming settings screen.
		final Activity basics = basics("amy@example.invalid", "pw");
		basics.findViewById(R.id.account_next).performClick();
		final Intent[] next = new Intent[1];
		// The probe is asynchronous; the one-element array lets the lambda hand out the intent it
		// found.
		SetupTest.waitFor(() -> (next[0] = shadowOf(basics).getNextStartedActivity()) != null);
		final Activity incoming = Start.open(next[0]);
		assertTrue(incoming instanceof AccountSetupIncoming);
		// The incoming screen comes prefilled, with the server taken from the part after the @ and
		// the username from the whole address.
		assertEquals("example.invalid", ((EditText) incoming.findViewById(R.id.account_server)).getText().toString());
		assertEquals("amy@example.invalid", ((EditText) incoming.findViewById(R.id.account_username)).getText().toString());
	}

	@Test
	public void manualSetupSavesTheAccountAndStartsIdle() throws Exception {
		imap = new FakeMailServer(true, "bo@mail.test", "pw");
		smtp = new FakeMailServer(false, "bo@mail.test", "pw");
		// Registers the account type with the shadow AccountManager, so the add-account request
		// asserted below can be recorded.
		shadowOf(AccountManager.get(app)).addAuthenticator("com.galmeren.conemail");
		final Activity basics = basics("bo@mail.test", "pw");
		final Activity incoming = Start.press(basics, "account_manual_setup");
		// Passing the IMAP check opens the outgoing screen, and passing the SMTP check then opens
		// the options screen.
		final Activity outgoing = check(server(incoming, imap.port()));
		final Activity options = check(server(outgoing, smtp.port()));
		options.findViewById(R.id.account_done).performClick();
		final Intent[] names = new Intent[1];
		SetupTest.waitFor(() -> (names[0] = shadowOf(options).getNextStartedActivity()) != null);
		assertEquals(AccountSetupNames.class.getName(), names[0].getComponent().getClassName());
		assertEquals("bo@mail.test", EmailContent.Account.findAll(app).get(0).getEmailAddress());
		// the system account is asked of the host (Robolectric binds no authenticator service)
		assertEquals("bo@mail.test", shadowOf(AccountManager.get(app)).getNextAddAccountOptions().getString("username"));
		// IMAP commands arrive with a tag in front, so IDLE is matched as the last word of the
		// line.
		SetupTest.waitFor(() -> imap.commands.stream().anyMatch(c -> c.endsWith(" IDLE")));
		// MailService.reschedule plans the next mail check
		SetupTest.waitFor(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
	}

	@Test
	public void aPopImapAccountOpensTheMainMenuAfterSetupAndAtTheNextStart() throws Exception {
		imap = new FakeMailServer(true, "di@mail.test", "pw");
		smtp = new FakeMailServer(false, "di@mail.test", "pw");
		shadowOf(AccountManager.get(app)).addAuthenticator("com.galmeren.conemail");
		final Activity start = Start.launch();
		start.findViewById(R.id.btnsetup).performClick();
		// The setup intent is kept only to answer it later; the wizard screens themselves are
		// built directly rather than opened from it.
		final Intent setup = shadowOf(start).getNextStartedActivity();
		final Activity options = check(server(check(server(Start.press(basics("di@mail.test", "pw"), "account_manual_setup"),
				imap.port())), smtp.port()));
		options.findViewById(R.id.account_done).performClick();
		SetupTest.waitFor(() -> shadowOf(options).getNextStartedActivity() != null);
		// setup's OK comes back to the launcher through the provider list, UserSelection and Introduction
		shadowOf(start).receiveResult(setup, Activity.RESULT_OK, null);
		final Activity menu = Start.open(shadowOf(start).getNextStartedActivity());
		assertEquals("Email\nSettings\nAccounts\nHelp\n", Start.texts(menu.findViewById(R.id.gridview)));
		final GridView cells = menu.findViewById(R.id.gridview);
		// Cell 0 is the Email entry asserted above, and clicking it must open a message list that
		// stays open.
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		final Activity inbox = Start.open(shadowOf(menu).getNextStartedActivity());
		assertTrue(inbox instanceof MessageList && !inbox.isFinishing());
		// A fresh launch finds the saved account and goes straight to the main menu.
		assertEquals(MenuGrid.class.getName(), shadowOf(Start.launch()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheWizardError() throws Exception {
		imap = new FakeMailServer(true, "cy@mail.test", "pw");
		// Only IMAP is started, because the check fails at the incoming screen and SMTP is never
		// reached.
		final Activity incoming = Start.press(basics("cy@mail.test", "wrong"), "account_manual_setup");
		check(server(incoming, imap.port()));
		// The format argument matches FakeMailServer's LOGIN refusal reply with its tag removed.
		assertEquals(app.getString(R.string.account_setup_failed_dlg_auth_message_fmt, "NO refused"), SetupTest.dialogText());
	}
}
