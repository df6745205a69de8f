/*
 * Exercises mail composing from EmailExpList. setUp starts a MailRun, puts one mail from BOB
 * titled Budget into ann's inbox, and opens the list that every test starts from; tearDown stops
 * the run. compose fills the compose screen, and send presses Send, passes MailRun.progress, then
 * waits until the screen finishes or shows an alert. Results are read back from the server through
 * Peek, from the local mail table through run.column, and from toasts and dialogs. DeviceSpinner
 * is installed as the AbsSpinner shadow so the account spinner gets a row view on selection.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import static com.galmeren.eas.mobcon.ui.activity.email.MailRun.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

import easserver.Peek;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Composing from the mail list: send, outbox, reply and forward, drafts, recipients, server search and folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class EmailComposeTest {

	/**
	 * Both are rebuilt before each test, so tests share no run or list.
	 */
	private MailRun run;
	private EmailExpList list;

	@Before
	public void setUp() throws Exception {
		run = new MailRun();
		run.mail(BOB, "Budget", "The numbers");
		list = run.email();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** The compose button of the list, with the fields filled in. */
	private ComposeEmail compose(final String to, final String subject, final String body) {
		list.findViewById(R.id.btnCom).performClick();
		// follow returns the ComposeEmail the button started, and the fields are set directly on
		// its views.
		final ComposeEmail c = (ComposeEmail) MailRun.follow(list, ComposeEmail.class);
		c.toField.setText(to);
		c.subjectField.setText(subject);
		c.bodyField.setText(body);
		return c;
	}

	/** Presses Send and waits until the send ends: the screen closes, or shows an error. */
	private static void send(final ComposeEmail c) {
		c.findViewById(R.id.btnComposeSend).performClick();
		MailRun.progress(c);
		// Either end counts: a successful send finishes the screen, while a failed or offline send
		// shows an alert instead.
		MailRun.await(() -> c.isFinishing() || MailRun.alert() ? c : null);
	}

	@Test
	public void aNewMailWithAnAttachmentIsSent() throws Exception {
		final ComposeEmail c = compose(BOB, "Plans", "Meet at ten.");
		// Menu item 4 comes before the Cc field is filled. Menu item 6 starts an activity for
		// result, which is answered below with a file from the cache dir.
		shadowOf(c).clickMenuItem(4);
		c.ccField.setText("carl@example.test");
		shadowOf(c).clickMenuItem(6);
		final File notes = new File(c.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "hello".getBytes());
		// Returns the file's URI as the picked result, so the attachment is read from notes.txt.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(notes)));
		send(c);
		assertEquals("Mail sent.", ShadowToast.getTextOfLatestToast());
		// SendMail reached the stand-in, which keeps the copy in Sent Items; SyncManager.buildMessage writes the
		// To and Cc header names and the multipart boundaries as blank literals, so the stand-in finds no
		// recipient (bob gets nothing) and reads the attachment part as body text
		final String sent = Peek.mails(run.ann, "Sent Items").get(0);
		assertTrue(sent, sent.startsWith("Plans|Meet at ten.\n"));
		// The sent copy carries the attachment's file name and its encoded content.
		assertTrue(sent, sent.contains("filename=\"notes.txt\"") && sent.contains("aGVsbG8="));
		assertEquals(Collections.emptyList(), Peek.mails(run.bob, "Inbox"));
	}

	@Test
	public void failedSendsWaitInTheOutboxAndGoOutWithTheNextSend() {
		final ConnectivityManager net = (ConnectivityManager) run.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		final NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network makes the sends below go the offline way.
		shadowOf(net).setActiveNetworkInfo(null);
		for (final String subject : new String[] { "First", "Second" }) {
			send(compose(BOB, subject, "offline"));
			// Each offline send is kept, so two rows wait in the outbox folder of the local mail
			// table, with SendMail as their command.
			assertEquals("Network not available, Try again later Mail not sent, saved in outbox.",
					MailRun.answer(AlertDialog.BUTTON_POSITIVE));
		}
		assertEquals(Arrays.asList("tab_personal_outbox", "tab_personal_outbox"), run.column("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME"));
		assertEquals(Arrays.asList("SendMail", "SendMail"), run.column("DB_EAS_LOCAL_EMAIL", "COMMAND"));
		shadowOf(net).setActiveNetworkInfo(online);
		// Sending online empties the outbox. Third comes first in Sent Items, then First and
		// Second in their saved order.
		send(compose(BOB, "Third", "online"));
		assertEquals(Collections.emptyList(), run.column("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME"));
		final List<String> sent = Peek.mails(run.ann, "Sent Items");
		assertEquals(3, sent.size());
		assertTrue(sent.toString(), sent.get(0).startsWith("Third|") && sent.get(1).startsWith("First|")
				&& sent.get(2).startsWith("Second|"));
	}

	@Test
	public void replyReplyAllAndForwardGoOutWithTheQuotedMail() {
		final int[] buttons = { R.id.btnReadReply, R.id.btnReadReplyAll, R.id.btnReadForward };
		for (final int button : buttons) {
			// The mail is reopened each round, because each send closes the compose screen.
			final ReadMail read = MailRun.read(list, 0, 0);
			read.findViewById(button).performClick();
			final ComposeEmail c = (ComposeEmail) MailRun.follow(read, ComposeEmail.class);
			// Reply and reply all address BOB. Forward leaves To blank, so it is filled here.
			assertEquals(button == R.id.btnReadForward ? "" : BOB, c.toField.getText().toString());
			if (button == R.id.btnReadForward)
				c.toField.setText(BOB);
			c.bodyField.setText("Noted.");
			send(c);
		}
		final List<String> sent = Peek.mails(run.ann, "Sent Items");
		// Each sent body starts with the new text and this quoted header, and ends with the
		// original Budget mail's headers and body.
		final String quoted = "\n\n-----Original Message-----\nFrom: " + BOB + "\nTo: " + MailRun.ANN + "\nSubject: Budget";
		final String[] subjects = { "RE: Budget", "RE: Budget", "FW: Budget" };
		for (int i = 0; i < 3; i++) {
			assertTrue(sent.get(i), sent.get(i).startsWith(subjects[i] + "|Noted.\n\n" + quoted));
			assertTrue(sent.get(i), sent.get(i).endsWith("Subject: Budget\r\n\r\nThe numbers|"));
		}
	}

	@Test
	public void replyAllLeavesTheUserOutOfCc() {
		final EmailDatabase db = new EmailDatabase(run.app);
		// Adds a row to the account's mail table whose Cc names ann and carl.
		db.insertValues("DB_EAS_EMAIL" + HashUtil.hashOf(MailRun.ANN), new String[] { "sCC" },
				new String[] { MailRun.ANN + ",carl@example.test" }, null);
		db.close();
		PingService.inboxMails = null;
		MailRun.expand(list, 1);
		MailRun.expand(list, 0);
		final ReadMail read = MailRun.read(list, 0, 0);
		read.findViewById(R.id.btnReadReplyAll).performClick();
		final ComposeEmail c = (ComposeEmail) MailRun.follow(read, ComposeEmail.class);
		assertEquals(BOB, c.toField.getText().toString());
		// Reply all keeps carl in Cc but drops ann's own address.
		assertEquals("carl@example.test", c.ccField.getText().toString());
	}

	@Test
	public void draftsSavedBySaveAndByBackReopenInCompose() {
		final ComposeEmail saved = compose(BOB, "Draft one", "first");
		// Save as draft finishes the screen with a toast. The back key below also saves, and both
		// drafts land in the drafts folder.
		saved.findViewById(R.id.btnComposeSaveAsDraft).performClick();
		MailRun.await(() -> saved.isFinishing() ? saved : null);
		assertEquals("The mail was saved to Drafts.", ShadowToast.getTextOfLatestToast());
		final ComposeEmail left = compose(BOB, "Draft two", "second");
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MailRun.await(() -> left.isFinishing() ? left : null);
		assertEquals(Arrays.asList("Draft one", "Draft two"), run.column("DB_EAS_LOCAL_EMAIL", "sSUBJECT"));
		assertEquals(Arrays.asList("tab_personal_drafts", "tab_personal_drafts"), run.column("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME"));

		MailRun.expand(list, 1);
		// Child 1 of group 1 is Draft two; it reopens with composeType 4 and its saved fields.
		final ComposeEmail reopened = (ComposeEmail) MailRun.tap(list, 1, 1, ComposeEmail.class);
		assertEquals(4, reopened.composeType);
		assertEquals(BOB + "|Draft two|second", reopened.toField.getText() + "|" + reopened.subjectField.getText() + "|"
				+ reopened.bodyField.getText());
	}

	@Test
	public void aRecipientIsPickedFromTheDirectory() {
		final ComposeEmail c = compose("", "Hello", "");
		// Focuses To before the directory dialog opens; the picked entry then fills To and closes
		// the dialog.
		c.toField.requestFocus();
		c.findViewById(R.id.btnGAL).performClick();
		((EditText) c.galDialog.findViewById(R.id.etgal)).setText("bob");
		c.galDialog.findViewById(R.id.btn_searchgal).performClick();
		final ListView found = (ListView) c.galDialog.findViewById(R.id.listgalcon);
		// The dialog's list gets its adapter only once the search answers.
		MailRun.await(() -> found.getAdapter() != null ? found : null);
		final View bob = found.getAdapter().getView(0, null, found);
		assertEquals(BOB, ((android.widget.TextView) bob.findViewById(R.id.galemailadd)).getText().toString());
		found.performItemClick(bob, 0, 0);
		assertEquals(BOB, c.toField.getText().toString());
		assertFalse(c.galDialog.isShowing());
	}

	@Test
	public void aServerSearchEndsWithoutResults() {
		// Menu item 23 opens SearchMail.
		shadowOf(list).clickMenuItem(23);
		final SearchMail search = (SearchMail) MailRun.follow(list, SearchMail.class);
		search.subjectEdit.setText("Budget");
		search.folderEdit.setText("Inbox");
		search.findViewById(R.id.btnGoSearchMail).performClick();
		MailRun.progress(search);
		MailRun.await(() -> MailRun.alert() ? search : null);
		// the stand-in finds the mail, but SyncManager.search reads the reply's status by a blank element name
		assertEquals("No mail", MailRun.answer(AlertDialog.BUTTON_POSITIVE));
		// With no mail found, the static results stay null.
		assertEquals(null, SearchMailList.results);
	}

	@Test
	public void theServerFolderTreeAndAFoldersMails() {
		shadowOf(list).clickMenuItem(20);
		final ServerFolder tree = (ServerFolder) MailRun.follow(list, ServerFolder.class);
		// The tree lists the server's folders under its title, one per line.
		assertEquals("Server folders\nDrafts\nDeleted Items\nSent Items\nOutbox\nTasks\nCalendar\nContacts\nProjects\n",
				MailRun.texts(tree));
		// Opens the Projects folder by its id, which starts another ServerFolder for it.
		MailRun.folder(tree, run.projects.id);
		final ServerFolder folder = (ServerFolder) MailRun.follow(tree, ServerFolder.class);
		// its Sync stores nothing: the mail parser reads blank element names
		MailRun.await(() -> MailRun.texts(folder).equals("Projects\nNo mail\n") ? folder : null);
	}

	@Test
	public void noRecipientOrAMalformedAddressIsRefused() {
		final ComposeEmail c = compose("", "Plans", "text");
		c.findViewById(R.id.btnComposeSend).performClick();
		assertEquals("Enter at least one recipient.", MailRun.answer(AlertDialog.BUTTON_POSITIVE));
		// One address without a dot suffix fails the whole field, and neither refusal starts an
		// activity.
		c.toField.setText(BOB + ", bob@example");
		c.findViewById(R.id.btnComposeSend).performClick();
		assertEquals("One or more email addresses are not valid.", MailRun.answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(null, shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void addressesAreCheckedOneByOne() {
		// A blank entry passes, and so does an address with a trailing space. A missing dot
		// suffix, a display-name form and a .museum address all fail.
		assertTrue(ComposeEmail.isValidEmail(" "));
		assertTrue(ComposeEmail.isValidEmail("a.b-c+d@mail.example.info "));
		assertFalse(ComposeEmail.isValidEmail("bob@example"));
		assertFalse(ComposeEmail.isValidEmail("Bob <bob@example.test>"));
		assertFalse(ComposeEmail.isValidEmail("bob@example.museum"));
	}
}
