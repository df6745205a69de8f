package com.galmeren.eas.mobcon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmeren.eas.sorting.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EASSyncTest {

	@Test
	public void firstRunScreenLeadsToIntroductionOrExits() throws Exception {
		final Activity start = Start.launch();
		assertTrue(start instanceof EASSync);
		assertTrue(Start.texts(start.getWindow().getDecorView()).contains("Set up an account"));

		final Activity next = Start.press(start, "btnsetup");
		assertTrue(next instanceof Introduction);
		assertEquals(6, next.getIntent().getIntExtra("ACTION", 0));

		AppState.reminderActive = true;
		Start.press(start, "btnexit");
		assertTrue(start.isFinishing());
		assertFalse(AppState.reminderActive);
	}
}
