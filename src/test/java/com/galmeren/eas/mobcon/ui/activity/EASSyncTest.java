/*
 * Drives the launcher screen under Robolectric along its two starting paths. With no saved
 * account, the first-run screen offers setup, which leads to Introduction, or exit, which finishes
 * it. With a saved account whose row holds a PIN, the start goes to PinEntry first and to MenuGrid
 * only after that screen returns OK. Each step is read from the shadow's queue of started
 * activities.
 */
package com.galmeren.eas.mobcon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galmeren.eas.TestAccount;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.account.PinEntry;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

import com.galmeren.eas.sorting.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EASSyncTest {

	@Test
	public void firstRunScreenLeadsToIntroductionOrExits() throws Exception {
		final Activity start = Start.launch();
		assertTrue(start instanceof EASSync);
		assertTrue(Start.texts(start.getWindow().getDecorView()).contains("Set up an account"));

		final Activity next = Start.press(start, "btnsetup");
		assertTrue(next instanceof Introduction);
		// Introduction is started with ACTION 6; the default of 0 makes a missing extra fail this
		// check.
		assertEquals(6, next.getIntent().getIntExtra("ACTION", 0));

		// The flag is set first so that the next assertion sees the exit button clearing it.
		AppState.reminderActive = true;
		Start.press(start, "btnexit");
		assertTrue(start.isFinishing());
		assertFalse(AppState.reminderActive);
	}

	@Test
	public void anAccountWithAPinIsAskedForItBeforeTheMenu() throws Exception {
		final EasServer server = EasServer.start();
		try {
			TestAccount.save(RuntimeEnvironment.getApplication(), server, "pin@example.test", "pin", "secret", 13);
			final AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication());
			// The account row's table name joins the prefix with the hash of the e-mail; a
			// non-empty PIN in that row makes the start ask for it.
			db.updateRows("DB_EAS_ACCOUNT" + HashUtil.hashOf("pin@example.test"), new String[] { "PIN" }, new String[] { "1234" });
			db.close();
			final Activity start = Start.launch();
			assertEquals(PinEntry.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
			// Hands PinEntry's OK back as the host would; only this result moves the start on to
			// MenuGrid.
			shadowOf(start).receiveResult(new Intent(start, PinEntry.class), Activity.RESULT_OK, null);
			assertEquals(MenuGrid.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Runs even when an assertion fails, so the server never outlives the test.
			server.stop();
		}
	}
}
