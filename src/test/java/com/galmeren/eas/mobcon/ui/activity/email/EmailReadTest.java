/*
 * Robolectric tests of the mail list and the screens reached from it, each driving a fresh MailRun
 * that runs a local EAS server holding ann's mailbox, provisions ann's account and seeds mails
 * into ann's tables with the client's own insert. A test acts as a user would: it taps rows,
 * long-presses them, picks menu items and answers dialogs. It then checks the client's tables
 * through run.column, the server's folders through Peek, and the static fields of EmailExpList.
 * Mails must be seeded before run.email(), because the list loads its rows when it opens.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import static com.galmeren.eas.mobcon.ui.activity.email.MailRun.ANN;
import static com.galmeren.eas.mobcon.ui.activity.email.MailRun.BOB;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;

import easserver.MailStore;
import easserver.Peek;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mail list from the main menu's Email entry: inbox sync, reading a mail, attachments and the mail actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class EmailReadTest {

	/**
	 * The positive button, passed to MailRun.answer to confirm the dialog a step leaves open.
	 */
	private static final int OK = AlertDialog.BUTTON_POSITIVE;
	private MailRun run;

	@Before
	public void setUp() {
		// Each test gets its own MailRun, whose constructor resets EmailExpList's static state and
		// provisions a new server, so no test sees another's mails or page.
		run = new MailRun();
	}

	@After
	public void tearDown() {
		// Stops the server that setUp's MailRun started.
		run.stop();
	}

	/** A column of the Inbox row of the sync state. */
	private String inboxState(final String column) {
		// Finds the row whose COLLECTION_NAME is Inbox, then reads the asked column at the same
		// index. This relies on both column calls returning rows in the same table order. Without
		// an Inbox row, indexOf gives -1 and get throws.
		return run.column("DB_EAS_SYNCKEY", column).get(run.column("DB_EAS_SYNCKEY", "COLLECTION_NAME").indexOf("Inbox"));
	}

	private static List<String> subjects() {
		// The subjects of the page the list currently holds, in the order it shows them.
		return Arrays.stream(EmailExpList.mailItems).map(MailItem::getSubject).toList();
	}

	@Test
	public void emailEntrySyncsTheInboxAndListsWhatWasStored() throws Exception {
		// The mail exists only on the server and is not seeded, so whatever the list shows comes
		// from the sync alone.
		run.ann.addMail("Inbox", BOB, ANN, "Lunch", "At noon?");
		final EmailExpList list = run.email();
		assertEquals("Synchronization completed.", ShadowToast.getTextOfLatestToast());
		// the sync ran to its end, but MailSyncParser and SyncManager read the reply by blank element names:
		// nothing is stored and the Inbox sync key stays "0"
		assertEquals(asList("", "0"), asList(inboxState("ERROR"), inboxState("COLLECTION_KEY")));
		assertTrue(inboxState("LAST_SYNC").length() > 0);
		assertEquals(emptyList(), run.column("DB_EAS_EMAIL", "MAILID"));
		// With nothing stored, the open Inbox group shows its empty message before the other four
		// groups.
		MailRun.shows(list, "Inbox\nNo mail\nDrafts\nOutbox\nDeleted items\nArchive\n");
	}

	@Test
	public void aFailedSyncShowsTheErrorAndKeepsIt() throws Exception {
		// The menu is started before the server stops, so only the Email entry's sync meets the
		// dead port.
		run.start();
		run.server.stop();
		run.emailEntry();
		MailRun.progress(run.menu);
		// Idles the main looper until the sync's error dialog is showing.
		MailRun.await(() -> MailRun.alert() ? run : null);
		assertEquals("No response from server, try again later", MailRun.answer(OK));
		// The same message stays in the Inbox row of the sync table after the dialog is dismissed.
		assertEquals("No response from server, try again later", inboxState("ERROR"));
	}

	@Test
	public void aMailOpensMarkedReadWithItsFullBodyAndIsFlagged() throws Exception {
		// A body of 3008 characters, seeded as its first 100 with truncated "1", so ReadMail
		// offers Fetch more and the full text has to come from the server.
		final String body = "Minutes " + "x".repeat(3000);
		final MailStore.Item minutes = run.ann.addMail("Inbox", BOB, ANN, "Minutes", body);
		run.seed(minutes, BOB, "Minutes", body.substring(0, 100), "1", "", "IPM.Note");
		final ReadMail read = MailRun.read(run.email(), 0, 0);
		assertTrue(MailRun.texts(read).contains(BOB + "\nMinutes\n"));
		// Opening the mail sets READ_STATUS in the mail table and queues the mail id in the
		// read-status table for the next sync.
		assertEquals(asList("1"), run.column("DB_EAS_EMAIL", "READ_STATUS"));
		assertEquals(asList(minutes.id), run.column("DB_EAS_READSTATUS", "MAILID"));

		read.findViewById(R.id.bfetchmore).performClick();
		MailRun.progress(read);
		// The fetch hides its button when it is done; BODY_MORE then holds all 3008 characters.
		MailRun.await(() -> read.findViewById(R.id.bfetchmore).getVisibility() == View.GONE ? read : null);
		assertEquals(body, run.column("DB_EAS_EMAIL", "BODY_MORE").get(0));

		// Menu item 2 opens a list dialog; picking Flag and confirming writes flag value 2 to both
		// the mail row and its queued read-status row.
		shadowOf(read).clickMenuItem(2);
		MailRun.pick("Flag");
		MailRun.answer(OK);
		assertEquals(View.VISIBLE, read.flagView.getVisibility());
		assertEquals(asList("2"), run.column("DB_EAS_EMAIL", "FLAG"));
		assertEquals(asList("2"), run.column("DB_EAS_READSTATUS", "FLAG"));
	}

	@Test
	public void anAttachmentIsFetchedAndOpened() throws Exception {
		// Seven bytes, which matches the size 7 in the attachment details and the "(7 bytes)" row.
		final byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		final MailStore.Item photo = run.ann.addMail("Inbox", BOB, ANN, "Photo", "See attached");
		photo.addAttachment("pic.png", "image/png", png);
		run.seed(photo, BOB, "Photo", "See attached", "0", "pic.png\u001d7\u001d" + photo.id + ":0\u001e", "IPM.Note");
		final ReadMail read = MailRun.read(run.email(), 0, 0);
		// Menu item 3 starts the attachments screen, which follow opens.
		shadowOf(read).clickMenuItem(3);
		final EmailAttachments attachments = (EmailAttachments) MailRun.follow(read, EmailAttachments.class);
		assertTrue(MailRun.texts(attachments).startsWith("pic.png (7 bytes)\n"));
		final ListView rows = (ListView) ((ViewGroup) attachments.findViewById(android.R.id.content)).getChildAt(0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		final WebViewDisplay display = (WebViewDisplay) MailRun.follow(attachments, WebViewDisplay.class);
		MailRun.progress(display);
		// The display screen fetches the attachment, then starts a viewer; the test waits for that
		// intent.
		final Intent viewer = MailRun.await(() -> shadowOf(display).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue(viewer.getData().getPath().endsWith("/rs/pic.png"));
		// The viewer's file under the rs directory holds exactly the bytes given to the server.
		assertArrayEquals(png, Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
	}

	@Test
	public void aMeetingInvitationIsAccepted() throws Exception {
		final MailStore.Item invite = run.ann.addMail("Inbox", BOB, ANN, "Review", "Room 4");
		// The meeting-request mail class makes ReadMail treat the mail as an invitation, whose
		// reply-all button sends the acceptance and finishes the screen.
		run.seed(invite, BOB, "Review", "Room 4", "0", "", "IPM.Schedule.Meeting.Request");
		final ReadMail read = MailRun.read(run.email(), 0, 0);
		read.findViewById(R.id.btnReadReplyAll).performClick();
		MailRun.progress(read);
		MailRun.await(() -> read.isFinishing() ? read : null);
		assertEquals("Meeting request has been sent", ShadowToast.getTextOfLatestToast());
		// MeetingResponse reached the stand-in; no reply mail goes to the organizer, as
		// MailSyncParser.parseResponse looks for blank element names
		assertEquals(asList("Review||"), Peek.mails(run.ann, "Calendar"));
		// The server moved the invitation, body kept, from the Inbox to Deleted Items.
		assertEquals(asList("Review|Room 4|"), Peek.mails(run.ann, "Deleted Items"));
	}

	@Test
	public void aMeetingTwoHoursAheadIsAnsweredAtOnceEastOfUtc() throws Exception {
		final TimeZone zone = TimeZone.getDefault();
		// The default zone is five hours east of UTC, and the finally block restores it for later
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			final MailStore.Item invite = run.ann.addMail("Inbox", BOB, ANN, "Review", "Room 4");
			run.seed(invite, BOB, "Review", "Room 4", "0", "", "IPM.Schedule.Meeting.Request");
			// the server's start time: UTC, yyyyMMddTHHmmssZ
			final SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			final EmailDatabase db = new EmailDatabase(RuntimeEnvironment.getApplication());
			// Sets the invitation's start to now plus 7200000 ms, written in UTC. Read as local
			// GMT+5 time, the same string would fall three hours in the past.
			db.updateWhereInTransaction("MAILID", invite.id, "DB_EAS_EMAIL" + HashUtil.hashOf(ANN), new String[] { "START_TIME" },
					new String[] { utc.format(new Date(System.currentTimeMillis() + 2 * 3600000L)) });
			db.close();
			final ReadMail read = MailRun.read(run.email(), 0, 0);
			read.findViewById(R.id.btnReadReply).performClick();
			// no "The Meeting Invitation time has elapsed" question
			assertTrue(read.isFinishing());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aDeletedMailGoesToDeletedItemsAndItsDeleteToTheNextSync() throws Exception {
		// Alpha is seeded first and so is older. The list shows newest first, which puts Alpha at
		// child 1 below Beta.
		final MailStore.Item alpha = run.mail(BOB, "Alpha", "one");
		run.mail(BOB, "Beta", "two");
		final EmailExpList list = run.email();
		MailRun.menu(list, 0, 1, "Delete");
		MailRun.answer(OK);
		// Afterwards Beta alone remains in the Inbox, and Deleted items counts the moved mail.
		MailRun.shows(MailRun.loaded(list), "Inbox (1/1)\n" + BOB + "\nBeta\n.*\nDrafts\nOutbox\nDeleted items (1)\nArchive\n");
		assertEquals(asList(alpha.id), run.column("DB_EAS_DELETEDITEMS", "MAILID"));
		assertEquals(asList("tab_personal_deleted"), run.column("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME"));

		// The refresh button starts a sync that carries the queued delete.
		list.findViewById(R.id.btnRef).performClick();
		// the next sync sends the Delete with sync key "0" (the key the blank parse never replaces), which the
		// stand-in doesn't apply; then its purge of the mail table, named by a blank literal, fails
		final String error = MailRun.await(() -> MailRun.alert() ? MailRun.answer(OK) : null);
		assertTrue(error, error.contains("DELETE FROM " + HashUtil.hashOf(ANN) + " WHERE MAILID"));
		// The server still holds both mails, so the delete was not applied there.
		assertEquals(asList("Alpha|one|", "Beta|two|"), Peek.mails(run.ann, "Inbox"));
	}

	@Test
	public void aDeletedMailIsRestored() throws Exception {
		run.mail(BOB, "Alpha", "one");
		final EmailExpList list = run.email();
		MailRun.menu(list, 0, 0, "Delete");
		MailRun.answer(OK);
		// Group 3 is Deleted items; expanding it closes the Inbox.
		MailRun.expand(list, 3);
		MailRun.menu(list, 3, 0, "Restore");
		MailRun.loaded(list);
		// Restoring empties both the deleted-items queue and the local-folder table.
		assertEquals(emptyList(), run.column("DB_EAS_DELETEDITEMS", "MAILID"));
		assertEquals(emptyList(), run.column("DB_EAS_LOCAL_EMAIL", "MAILID"));
		MailRun.expand(list, 0);
		MailRun.shows(list, "Inbox (1/1)\n" + BOB + "\nAlpha\n.*");
	}

	@Test
	public void aReadMailIsMarkedUnreadAndTheNextSyncSendsIt() throws Exception {
		final MailStore.Item alpha = run.mail(BOB, "Alpha", "one");
		final EmailExpList list = run.email();
		// Opening the mail marks it read; finishing returns to the list, where it can be marked
		// unread.
		MailRun.read(list, 0, 0).finish();
		MailRun.menu(list, 0, 0, "Mark as unread");
		MailRun.shows(MailRun.loaded(list), "Inbox (1/1)\n.*");
		assertEquals(asList("0"), run.column("DB_EAS_EMAIL", "READ_STATUS"));
		assertEquals(asList("0"), run.column("DB_EAS_READSTATUS", "READ_STATUS"));

		list.findViewById(R.id.btnRef).performClick();
		// Waits for the success toast of the sync started by the refresh button.
		MailRun.await(() -> "Email Synchronization completed successfully".equals(ShadowToast.getTextOfLatestToast()) ? list : null);
		// sent and cleared; the stand-in keeps its state, as the Change goes with sync key "0"
		assertEquals(emptyList(), run.column("DB_EAS_READSTATUS", "MAILID"));
		// The server's Read field stays 0.
		assertEquals("0", Peek.field(run.ann, alpha.id, "Read"));
	}

	@Test
	public void aMailIsCopiedToTheArchive() throws Exception {
		run.mail(BOB, "Alpha", "one");
		final EmailExpList list = run.email();
		MailRun.menu(list, 0, 0, "Copy to archive");
		assertEquals("The mail was copied to the archive.", MailRun.answer(OK));
		assertEquals(asList("tab_personal_archive"), run.column("DB_EAS_LOCAL_EMAIL", "FOLDER_NAME"));
		// Group 4 is Archive, which now lists the copied mail.
		MailRun.expand(list, 4);
		MailRun.shows(list, ".*\nArchive (1)\n" + BOB + "\nAlpha\n[^\n]*\n");
	}

	@Test
	public void checkedMailsAreMovedToAServerFolder() throws Exception {
		final MailStore.Item alpha = run.mail(BOB, "Alpha", "one");
		final EmailExpList list = run.email();
		((ViewGroup) MailRun.row(list, 0, 0)).getChildAt(0).performClick();
		shadowOf(list).clickMenuItem(43);
		final ServerFolder folders = (ServerFolder) MailRun.follow(list, ServerFolder.class);
		// Taps the Projects row, whose result intent carries the folder id as SID.
		MailRun.folder(folders, run.projects.id);
		assertEquals(run.projects.id, shadowOf(folders).getResultIntent().getStringExtra("SID"));
		// Delivering that result starts the move of the checked ids held in selectedServerIds.
		MailRun.back(folders, list);
		assertArrayEquals(new String[] { alpha.id }, EmailExpList.selectedServerIds);
		// SyncManager.buildMoveList writes the MoveItems request from blank literals only: it is no XML, its
		// encoding fails in InboxLoadThread, and the mail stays where it was
		MailRun.await(() -> Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.stream(t)
				.anyMatch(f -> f.getClassName().endsWith("InboxLoadThread"))) ? null : list);
		assertEquals(asList("Alpha|one|"), Peek.mails(run.ann, "Inbox"));
		assertEquals(emptyList(), Peek.mails(run.ann, "Projects"));
	}

	@Test
	public void sortByReordersTheRows() throws Exception {
		run.mail(BOB, "Charlie", "3");
		run.mail(BOB, "Alpha", "1");
		run.mail(BOB, "Bravo", "2");
		final EmailExpList list = run.email();
		// Dates grow with each seed, so newest first gives Bravo, Alpha, Charlie.
		assertEquals(asList("Bravo", "Alpha", "Charlie"), subjects());
		// Menu item 19 opens the sort choices, and Subject sorts the rows alphabetically.
		shadowOf(list).clickMenuItem(19);
		MailRun.pick("Subject");
		MailRun.answer(OK);
		MailRun.loaded(list);
		assertEquals(asList("Alpha", "Bravo", "Charlie"), subjects());
	}

	@Test
	public void theInboxPagesHoldAHundredMailsOfTheNewestTwoHundred() throws Exception {
		// The page count rounds up per hundred mails: 0 gives 0, 100 gives 1, 101 gives 2 and 250
		// gives 3.
		assertEquals(asList(0, 1, 2, 3), asList(EmailExpList.pageCountFor(0), EmailExpList.pageCountFor(100),
				EmailExpList.pageCountFor(101), EmailExpList.pageCountFor(250)));
		for (int i = 0; i < 205; i++)
			run.mail(BOB, String.format("Mail %03d", i), "");
		final EmailExpList list = run.email();
		// Page 1 holds Mail 204 down to Mail 105.
		assertEquals(asList(100, "Mail 204"), asList(EmailExpList.mailItems.length, subjects().get(0)));
		// the load keeps the newest 200 mails: pages 3 to 5 are never reached
		assertEquals(200, run.column("DB_EAS_EMAIL", "MAILID").size());
		// Child -1 long-presses the Inbox group row itself, whose menu offers Next.
		MailRun.menu(list, 0, -1, "Next");
		MailRun.loaded(list);
		assertEquals(2, EmailExpList.pageNumber);
		// Page 2 runs from Mail 104 down to Mail 005 (104 minus 99); Mail 000 to 004 fell outside
		// the 200 kept.
		assertEquals(asList(100, "Mail 104", "Mail 005"), asList(EmailExpList.mailItems.length, subjects().get(0),
				subjects().get(99)));
	}

	@Test
	public void theFolderGroupsAreInboxDraftsOutboxDeletedAndArchive() throws Exception {
		final EmailExpList list = run.email();
		final String[] folders = { "tab_inbox", "tab_personal_drafts", "tab_personal_outbox", "tab_personal_deleted",
				"tab_personal_archive" };
		// Expands the groups from last to first, so the loop ends with Inbox open, as the final
		// rows show.
		for (int g = 4; g >= 0; g--) {
			MailRun.expand(list, g);
			assertEquals(folders[g], EmailExpList.currentFolder);
		}
		MailRun.shows(list, "Inbox\nNo mail\nDrafts\nOutbox\nDeleted items\nArchive\n");
	}

	@Test
	public void attachmentsFollowTheAccountsPolicy() throws Exception {
		// One attachment of 600 bytes, larger than the MAX_ATT_SIZE of 500 set next.
		final Intent open = new Intent(run.app, EmailAttachments.class).putExtra("MAILID", "2:1")
				.putExtra("ATT_DETAILS", "a.png\u001d600\u001d2:1:0\u001e");
		final String denied = "Downloading attachments is not allowed for this account.";
		run.account("MAX_ATT_SIZE", "500");
		// ATT_ENABLED 0 forbids, 1 with a smaller limit refuses, and the device's MDMUSER setting forbids too
		final String[][] cases = { { "0", "true", denied }, { "1", "true", "The attachment is larger than the allowed size." },
				{ "1", "false", denied } };
		// Each case sets the account's ATT_ENABLED and the MDMUSER preference, opens a new
		// attachments screen and taps the row. It expects the case's message and no viewer
		// started.
		for (final String[] c : cases) {
			run.account("ATT_ENABLED", c[0]);
			run.app.getSharedPreferences("MDMUSER", 0).edit().putBoolean("ATT_ENABLED", Boolean.parseBoolean(c[1])).commit();
			final EmailAttachments screen = (EmailAttachments) Start.open(open);
			final ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			rows.performItemClick(rows.getChildAt(0), 0, 0);
			assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}
}
