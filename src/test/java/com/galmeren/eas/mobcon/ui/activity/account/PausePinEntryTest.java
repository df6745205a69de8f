/*
 * Tests the PIN asked again after the settings hub is paused and resumed, the count of wrong
 * tries, the password screen they lead to, and the wipe after repeated wrong passwords. It extends
 * SettingsFixture, whose helpers such as menuEntry, next, type, view, dialog, ok, back, idle,
 * await and cell drive screens and read tables. storePin writes PIN 1234 into the fixture
 * account's row, pausedHub opens the hub and pauses and resumes it to reach PausePinEntry, and
 * passwordEntry enters 0000 three times to reach the password screen. Static fields of EASSync and
 * PolicyManager carry the counters and the wipe flag the tests read.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.sorting.HashUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The PIN asked after a pause (REMEMBER_PIN 0: always), its count toward the wipe, password recovery. */
public class PausePinEntryTest extends SettingsFixture {

	/**
	 * The hub opened by pausedHub, kept for tests that return to it from the PIN screen.
	 */
	SettingsExpList hub;

	static void storePin() {
		final AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication());
		// Sets both PIN columns of the fixture account's table, keyed by HashUtil.hashOf(EMAIL),
		// so the PIN screens compare against 1234.
		db.updateRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(EMAIL), new String[] { "PIN", "CONFIRM_PIN" }, new String[] { "1234", "1234" });
		db.close();
	}

	/** The settings hub with PIN 1234, paused and resumed: the PIN screen it asks for. */
	PausePinEntry pausedHub() throws Exception {
		// The menu intent is taken first, and the PIN is written after it and before the hub is
		// built.
		final Intent entry = menuEntry(8);
		storePin();
		final ActivityController<SettingsExpList> settings = Robolectric.buildActivity(SettingsExpList.class, entry).setup();
		// The pause and resume make the hub start PausePinEntry, which next opens and returns.
		hub = settings.pause().resume().get();
		return (PausePinEntry) next(hub);
	}

	/**
	 * Types into editTxtPin and presses BtnPinDlg; the password screen uses the same view ids, so
	 * this helper serves both. idle then runs the queued work.
	 */
	static void enter(final Activity screen, final String text) {
		type(screen, "editTxtPin", text);
		view(screen, "BtnPinDlg").performClick();
		idle();
	}

	/** Three wrong PINs (the wipe threshold the pause sets) open the password screen. */
	Activity passwordEntry() throws Exception {
		final PausePinEntry pin = pausedHub();
		// Three tries of 0000, none of them matching 1234.
		for (int i = 0; i < 3; i++)
			enter(pin, "0000");
		return next(pin);
	}

	@Test
	public void afterAPauseTheRightPinContinuesAndWrongOnesCount() throws Exception {
		final PausePinEntry pin = pausedHub();
		// The pause set the wipe threshold to 3.
		assertEquals(3, EASSync.deviceWipeState);
		enter(pin, "0000");
		// One wrong PIN raises pendingCount to 1 and shows pin_mismatch; after OK the field is
		// empty again.
		assertEquals(1, EASSync.pendingCount);
		assertEquals(pin.getString(R.string.pin_mismatch), shadowOf(dialog()).getMessage());
		ok(dialog());
		assertEquals("", ((TextView) view(pin, "editTxtPin")).getText().toString());
		enter(pin, "1234");
		// The right PIN resets the count to 0 and finishes with RESULT_OK.
		assertEquals(0, EASSync.pendingCount);
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		// Handing the result back leaves the hub running.
		back(hub, pin);
		assertFalse(hub.isFinishing());
	}

	@Test
	public void theAccountPasswordLetsTheUserSetANewPin() throws Exception {
		final Activity password = passwordEntry();
		assertTrue(password instanceof PasswordEntry);
		// A wrong password shows password_mismatch; the account's password then opens the prompt
		// for a new PIN.
		enter(password, "wrong");
		assertEquals(password.getString(R.string.password_mismatch), shadowOf(dialog()).getMessage());
		enter(password, "secret");
		final Activity prompt = next(password);
		type(prompt, "editTxtPin", "ab12");
		type(prompt, "editTxtPinConfirm", "ab12");
		view(prompt, "BtnPinDone").performClick();
		back(password, prompt);
		// The new PIN lands in the current account's row and the password screen finishes.
		assertEquals("ab12", cell("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash(), "PIN"));
		assertTrue(password.isFinishing());
	}

	/** Recovery from the start's PIN screen: the next PIN screen takes the PIN set after the password. */
	@Test
	public void thePinSetAfterPasswordRecoveryIsTheOneTaken() throws Exception {
		storePin();
		// Here the PIN screen comes from Start.launch rather than from the hub.
		final Activity pin = next(Start.launch());
		for (int i = 0; i < 3; i++)
			enter(pin, "0000");
		final Activity password = next(pin);
		enter(password, "secret");
		final Activity prompt = next(password);
		type(prompt, "editTxtPin", "ab12");
		type(prompt, "editTxtPinConfirm", "ab12");
		view(prompt, "BtnPinDone").performClick();
		// A new PinEntry counts the old PIN 1234 as wrong and accepts ab12.
		final Activity again = Start.open(new Intent(RuntimeEnvironment.getApplication(), PinEntry.class));
		enter(again, "1234");
		assertEquals(1, EASSync.pendingCount);
		enter(again, "ab12");
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void wrongPasswordsWarnThenWipeTheAccount() throws Exception {
		// After three wrong PINs, two wrong passwords show the data_wipe warning, and a third
		// finishes the screen, sets PolicyManager.deviceWiped and later drops the account table,
		// so both are polled.
		final Activity password = passwordEntry();
		enter(password, "wrong");
		enter(password, "wrong");
		assertEquals(password.getString(R.string.data_wipe), shadowOf(dialog()).getMessage());
		enter(password, "wrong");
		await(password::isFinishing);
		assertTrue(PolicyManager.deviceWiped);
		await(() -> !new EasDatabase(password).tableExists("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash()));
	}
}
