/*
 * Runs one corporate-directory search end to end. An EasServer is started per test, ann is saved
 * as a provisioned account, and EasTraffic records the EAS commands the app sends. Commands
 * recorded during provisioning are cleared, so the assertion sees only what the search sent. The
 * search first starts ProgressView, and the result list follows once the server answers, which
 * EasTraffic.await polls for.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;

import com.galmeren.eas.EasTraffic;
import com.galmeren.eas.TestAccount;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;

import easserver.EasServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalSearchTest {

	private final EasServer server = EasServer.start();
	private final EasTraffic traffic = new EasTraffic();

	/**
	 * Runs after every test, closing the traffic recorder and then stopping the server.
	 */
	@After
	public void stop() {
		traffic.close();
		server.stop();
	}

	/** Menu > Corporate directory: the typed text is searched in the server's GAL and the entries are listed. */
	@Test
	public void corporateDirectoryListsTheServersEntries() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		server.addUser("ann@example.com", "ann", "secret");
		server.addGalEntry("Carl Jones", "carl@example.com", "555 0101");
		TestAccount.save(context, server, "ann@example.com", "ann", "secret", 13);
		EasTraffic.provision(context, server, "ann@example.com", "ann", "secret");
		traffic.commands.clear();
		final Activity menu = Start.open(shadowOf(Start.launch()).getNextStartedActivity());
		final GridView grid = menu.findViewById(R.id.gridview);
		// Item 5 of the menu grid is the corporate directory search.
		grid.performItemClick(grid, 5, 5);
		final Activity search = Start.open(shadowOf(menu).getNextStartedActivity());

		((EditText) search.findViewById(R.id.txtGalQuery)).setText("carl");
		search.findViewById(R.id.btnGalSearch).performClick();
		assertEquals(ProgressView.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// peek leaves the started activity queued, so getNextStartedActivity can still open it
		// below.
		EasTraffic.await(() -> shadowOf(search).peekNextStartedActivity() != null);

		assertEquals(Arrays.asList("Search"), traffic.commands);
		final String shown = Start.texts(Start.open(shadowOf(search).getNextStartedActivity()).getWindow().getDecorView());
		assertTrue(shown, shown.contains("Carl Jones\ncarl@example.com\n555 0101"));
		// GALContactList keeps the search's entries in a static array, which holds the one entry
		// here.
		assertEquals(1, GALContactList.results.length);
	}
}
