package com.galmeren.eas.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.galmeren.eas.EasTraffic;
import com.galmeren.eas.TestAccount;
import com.galmeren.eas.db.EasDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.Start;
import com.galmeren.eas.mobcon.ui.activity.email.EmailExpList;
import com.galmeren.eas.sorting.HashUtil;

import easserver.EasServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderAndMailSyncTest {

	private static final String EMAIL = "ann@example.com";
	private final EasServer server = EasServer.start();
	private final EasTraffic traffic = new EasTraffic();

	@After
	public void stop() {
		traffic.close();
		server.stop();
	}

	/** OK on the open dialog; opens the progress screen it starts, then waits for the sync's toast. */
	private void confirmAndWait(final Activity menu) throws Exception {
		ShadowToast.reset();
		traffic.commands.clear();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent progress;
		// the progress screen must exist before the sync's first progress code arrives (ForwardingHandler)
		while ((progress = shadowOf(menu).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Start.open(progress);
		EasTraffic.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Synchronization completed.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Menu > Synchronize (all): FolderSync stores the server's folders and the Inbox collection at key "0". Then
	 * Email: SyncManager sends the initial Sync and GetItemEstimate; with the blank element names of SyncManager and
	 * MailSyncParser it finds no status or sync key in the replies, so the Inbox stays at "0" with no mail stored.
	 */
	@Test
	public void synchronizeStoresTheFoldersAndTheMailSyncEndsAtKeyZero() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		server.addUser(EMAIL, "ann", "secret").addMail("Inbox", "bob@example.com", EMAIL, "Lunch", "At noon?");
		TestAccount.save(context, server, EMAIL, "ann", "secret", 13);
		EasTraffic.provision(context, server, EMAIL, "ann", "secret");
		final Activity menu = Start.open(shadowOf(Start.launch()).getNextStartedActivity());
		final GridView grid = menu.findViewById(R.id.gridview);
		final EasDatabase db = new EasDatabase(context);
		final String hash = String.valueOf(HashUtil.hashOf(EMAIL));

		grid.performItemClick(grid, 4, 4);
		final ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		confirmAndWait(menu);
		assertTrue(traffic.commands.toString(), traffic.commands.contains("FolderSync"));
		assertEquals(8, db.countAll("DB_EAS_FOLDERS" + hash));
		assertEquals(1, db.countByTwoColumns("DB_EAS_SYNCKEY" + hash, "COLLECTION_NAME", "Inbox", "COLLECTION_KEY", "0"));

		grid.performItemClick(grid, 0, 0);
		assertEquals("Email collection was not synchronized. Do you wish to synchronize Email now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirmAndWait(menu);
		assertEquals(Arrays.asList("Sync", "GetItemEstimate"), traffic.commands);
		assertEquals(1, db.countByTwoColumns("DB_EAS_SYNCKEY" + hash, "COLLECTION_NAME", "Inbox", "COLLECTION_KEY", "0"));
		assertEquals(0, db.countAll("DB_EAS_EMAIL" + hash));
		db.close();
		assertEquals(EmailExpList.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
