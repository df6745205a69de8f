package com.galmeren.eas.mobcon.ui.activity.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings screens from the start: a saved account on the server stand-in, the main menu, its
 * Settings entry; helpers to click, read the account's tables and wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsFixture {

	static final String EMAIL = "ann@example.test";
	EasServer server;

	@Before
	public void account() {
		PolicyManager.deviceWiped = false;
		EASSync.suppressAlerts = false;
		EASSync.deviceWipeState = -1;
		EASSync.pendingCount = 0;
		EASSync.syncStep = 0;
		server = EasServer.start();
		server.addUser(EMAIL, "ann", "secret");
		TestAccount.save(RuntimeEnvironment.getApplication(), server, EMAIL, "ann", "secret", 13);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** What the main menu's entry n starts (6 quick messages, 8 settings, 10 help), the menu shown as the start opens it. */
	static Intent menuEntry(final int n) throws Exception {
		final Activity menu = next(Start.launch());
		((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, n, n);
		return shadowOf(menu).getNextStartedActivity();
	}

	static SettingsExpList settings() throws Exception {
		return (SettingsExpList) Start.open(menuEntry(8));
	}

	/** The screen the activity started, built and shown. */
	static Activity next(final Activity activity) throws Exception {
		return Start.open(shadowOf(activity).getNextStartedActivity());
	}

	/** Clicks the group or sub-item of the hub with that text. */
	static void click(final SettingsExpList hub, final String text) {
		final ExpandableListAdapter a = hub.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (((SettingsGroupInfo) a.getGroup(g)).title.equals(text)) {
				a.getGroupView(g, false, null, hub.getExpandableListView()).performClick();
				return;
			}
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (a.getChild(g, c).equals(text)) {
					a.getChildView(g, c, false, null, hub.getExpandableListView()).performClick();
					return;
				}
		}
		throw new AssertionError(text);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void ok(final AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the screen out, as drawing it does: lists get their rows. */
	static void layout(final Activity a) {
		final View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** Idles the main looper until the condition holds (background threads post to it). */
	static void await(final BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A column of the first row of a table. */
	static String cell(final String table, final String column) {
		final EasDatabase db = new EasDatabase(RuntimeEnvironment.getApplication());
		try (Cursor c = db.selectAll(table)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		} finally {
			db.close();
		}
	}

	static String setting(final String column) {
		return cell("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), column);
	}

	/** Rows of a table, those whose column holds the value when one is given. */
	static int count(final String table, final String column, final String value) {
		final EasDatabase db = new EasDatabase(RuntimeEnvironment.getApplication());
		try {
			return column == null ? db.countAll(table) : db.countMatching(table, column, value);
		} finally {
			db.close();
		}
	}

	static View view(final Activity a, final String idName) {
		return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	static void type(final Activity a, final String idName, final String text) {
		((TextView) view(a, idName)).setText(text);
	}

	/** Hands the result the finished child set back to its caller, as Android does. */
	static void back(final Activity caller, final Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}
}
