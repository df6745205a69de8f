package com.galmeren.eas.mobcon.ui.activity.email;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync2.SyncHelper;

import easserver.EasServer;
import easserver.MailStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The run of the mail screens: the server stand-in with ann (the account, with a folder "Projects") and bob,
 * ann's account saved as setup leaves it once provisioned, the main menu, and the steps a user takes.
 */
final class MailRun {

	static final String ANN = "ann@example.test", BOB = "bob@example.test";

	final EasServer server = EasServer.start();
	final MailStore.User ann = server.addUser(ANN, "ann", "secret"), bob = server.addUser(BOB, "bob", "secret");
	final MailStore.Folder projects = ann.addFolder("Projects", 12);
	final Context app = RuntimeEnvironment.getApplication();
	Activity menu;
	private long date = 1700000000000L;

	/**
	 * Starts as a new process (the screens' static state reset) and saves the account; provisions the device at
	 * the stand-in and stores what provisioning stores (the policy key; no attachment size limit, -1), which the
	 * client's provisioning can't store (PolicyManager writes to a table named by a blank literal); then the
	 * client's SyncHelper.provision does the FolderSync that setup ends with.
	 */
	MailRun() {
		EmailExpList.account = null;
		EmailExpList.folderAdapter = null;
		EmailExpList.expandedGroup = -1;
		EmailExpList.currentFolder = "";
		EmailExpList.currentGroup = null;
		EmailExpList.pageNumber = 1;
		PingService.inboxMails = null;
		EASSync.dateField = "DATE";
		EASSync.errorCode = 0;
		EASSync.suppressAlerts = false;
		TestAccount.save(app, server, ANN, "ann", "secret", 13);
		final Account a = new Account();
		a.setEmail(ANN);
		a.setServerName("127.0.0.1:" + server.port());
		a.setUsername("ann");
		a.setPassword(new com.galmeren.conemail.provider.Account().encode("secret"));
		a.setServerType("12.1");
		a.setPolicy("");
		for (int i = 0; i < 2; i++) {
			ProvisionHelper.prepare();
			final Vector r = new PingSender().send(app, a, "Provision", ProvisionHelper.encode("<Provision xmlns=\"Provision:\">"
					+ "<Policies><Policy><PolicyType>MS-EAS-Provisioning-WBXML</PolicyType>" + (i == 0 ? ""
							: "<PolicyKey>" + a.getPolicy() + "</PolicyKey><Status>1</Status>") + "</Policy></Policies></Provision>"));
			a.setPolicy((String) r.get(r.indexOf("PolicyKey") + 1));
		}
		account("POLICY", a.getPolicy());
		account("MAX_ATT_SIZE", "-1");
		SyncHelper.initialize(app, ANN);
		SyncHelper.provision(a, null);
	}

	/** Sets a column of ann's account row. */
	void account(final String column, final String value) {
		final AccountDatabase db = new AccountDatabase(app);
		db.open();
		db.updateRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(ANN), new String[] { column }, new String[] { value });
		db.close();
	}

	/** The program's start, which opens the main menu (the attachment store as a new install has it). */
	void start() {
		try {
			final Activity first = Start.launch();
			AttachmentProvider.deleteAll();
			final Intent next = shadowOf(first).getNextStartedActivity();
			menu = next == null ? first : Start.open(next);
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The main menu's Email entry (after the program's start): its check-and-sync, the prompt answered yes. */
	void emailEntry() {
		if (menu == null)
			start();
		final GridView grid = (GridView) menu.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idle();
		final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (prompt != null && prompt.isShowing()) {
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The Email entry until the mail list opens (after the progress screen of its sync) with its inbox loaded. */
	EmailExpList email() {
		emailEntry();
		return loaded((EmailExpList) follow(menu, EmailExpList.class));
	}

	/** Opens the screens that the activity starts (a progress screen too) until one of this class. */
	static Activity follow(final Activity from, final Class<?> wanted) {
		return await(() -> {
			Intent next;
			while ((next = shadowOf(from).getNextStartedActivity()) != null) {
				try {
					final Activity a = Start.open(next);
					if (wanted.isInstance(a))
						return a;
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return null;
		});
	}

	/**
	 * Opens the progress screen the activity started, unless the work behind it already ended and started what
	 * follows: the host hands out the newest start first, and that one stays for the test (a viewer's intent
	 * names no component).
	 */
	static void progress(final Activity from) {
		final Intent next = shadowOf(from).peekNextStartedActivity();
		if (next != null && next.getComponent() != null && ProgressView.class.getName().equals(next.getComponent().getClassName()))
			follow(from, ProgressView.class);
	}

	/** Hands the result of a screen that finished back to the screen that started it. */
	static void back(final Activity child, final Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Waits for the list's load thread: the open group holds the folder's rows. */
	static EmailExpList loaded(final EmailExpList list) {
		await(() -> EmailExpList.currentGroup != null && EmailExpList.currentGroup.showEmptyMessage ? list : null);
		idle();
		return list;
	}

	/** Opens a group of the list (which closes the open one). */
	static void expand(final EmailExpList list, final int group) {
		list.getExpandableListView().expandGroup(group);
		loaded(list);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the supplier gives a value (10 s at most). */
	static <T> T await(final Supplier<T> value) {
		for (int i = 0; i < 400; i++) {
			final T v = value.get();
			if (v != null)
				return v;
			idle();
			try {
				Thread.sleep(25);
			} catch (final InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Lays the screen out as a 480x800 display does. */
	static void layout(final Activity screen) {
		idle();
		final View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The texts of the screen's visible views. */
	static String texts(final Activity screen) {
		layout(screen);
		return Start.texts(screen.getWindow().getDecorView());
	}

	/** Asserts that the list's rows read so (a regular expression over lines, parentheses taken as they are). */
	static void shows(final EmailExpList list, final String rows) {
		layout(list);
		final String texts = Start.texts(list.getExpandableListView());
		org.junit.Assert.assertTrue(texts, texts.matches("(?s)" + rows.replace("(", "\\(").replace(")", "\\)")));
	}

	/** The visible row of a group (child -1) or of a mail of the list. */
	static View row(final EmailExpList list, final int group, final int child) {
		final ExpandableListView v = list.getExpandableListView();
		final int flat = v.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		layout(list);
		v.setSelection(flat);
		layout(list);
		return v.getChildAt(flat - v.getFirstVisiblePosition());
	}

	/** Taps a mail row and opens the screen it starts. */
	static Activity tap(final EmailExpList list, final int group, final int child, final Class<?> screen) {
		final ExpandableListView v = list.getExpandableListView();
		final View r = row(list, group, child);
		v.performItemClick(r, v.getPositionForView(r), v.getItemIdAtPosition(v.getPositionForView(r)));
		return follow(list, screen);
	}

	/** Taps a mail row of the list: ReadMail. */
	static ReadMail read(final EmailExpList list, final int group, final int child) {
		return (ReadMail) tap(list, group, child, ReadMail.class);
	}

	/** Taps the row of the server folder with this id in a folder list. */
	static void folder(final ServerFolder folders, final String id) {
		layout(folders);
		final ListView rows = (ListView) folders.findViewById(R.id.listView);
		final View row = rows.findViewWithTag(id);
		rows.performItemClick(row, rows.getPositionForView(row), 0);
	}

	/** Long-presses a row and picks the item of its context menu. */
	static void menu(final EmailExpList list, final int group, final int child, final String item) {
		ShadowAlertDialog.reset();
		row(list, group, child).performLongClick();
		idle();
		pick(item);
	}

	/** Picks the item with this text in the latest dialog's list. */
	static void pick(final String item) {
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			items.add(String.valueOf(d.getListView().getAdapter().getItem(i)));
		shadowOf(d).clickOnItem(items.indexOf(item));
		idle();
	}

	/** Whether an alert dialog shows. */
	static boolean alert() {
		return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	/** Presses a button of the latest dialog; returns the dialog's message. */
	static String answer(final int button) {
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		final String message = String.valueOf(shadowOf(d).getMessage());
		d.getButton(button).performClick();
		idle();
		return message;
	}

	/** Puts a mail into the stand-in's inbox and stores it in ann's inbox table, as a sync stores it. */
	MailStore.Item mail(final String from, final String subject, final String body) {
		final MailStore.Item item = ann.addMail("Inbox", from, ANN, subject, body);
		seed(item, from, subject, body, "0", "", "IPM.Note");
		return item;
	}

	/** Stores a mail of the stand-in in ann's inbox table with the code's insert (newer with each call). */
	void seed(final MailStore.Item item, final String from, final String subject, final String body, final String truncated,
			final String attachments, final String mailClass) {
		final MailItem m = new MailItem();
		m.setMailId(item.id);
		m.setFrom(from);
		m.setTo(ANN);
		m.setCc("");
		m.setSubject(subject);
		m.setBody(body);
		m.setReadStatus("0");
		m.setTruncated(truncated);
		m.setAttachments(attachments);
		m.setMailClass(mailClass);
		m.setCollectionId(ann.folder("Inbox").id);
		m.setFolderName("Inbox");
		m.setDate(date += 60000);
		final EmailDatabase db = new EmailDatabase(app);
		db.insertMail("DB_EAS_EMAIL" + HashUtil.hashOf(ANN), m);
		db.close();
	}

	/** Values of a column of one of ann's tables (named without the account's hash), decrypted where they are. */
	List<String> column(final String table, final String column) {
		final EmailDatabase db = new EmailDatabase(app);
		final List<String> values = new ArrayList<String>();
		final Cursor c = db.selectAll(table + HashUtil.hashOf(ANN));
		while (c.moveToNext()) {
			final String v = c.getString(c.getColumnIndexOrThrow(column));
			values.add(column.matches("s[A-Z]+") ? AppState.decode(v) : v);
		}
		c.close();
		db.close();
		return values;
	}

	void stop() {
		server.stop();
	}
}
