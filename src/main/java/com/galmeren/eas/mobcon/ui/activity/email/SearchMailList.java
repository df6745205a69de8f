package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.MailItem;

/**
 * The mails a server search found (started by SearchMail with the query in SQUERY). A row opens
 * the mail; its context menu replies to or forwards it. While this list is open the selected folder
 * is "SEARCH_MAIL", so the mail reader and compose take their mail from {@link #results}.
 */
public class SearchMailList extends Activity {

	/** Mails of the last server search, null when it found none. */
	static MailItem[] results = null;

	ListView inboxList;
	ListAdapter mailAdapter;
	/** Row index in results of the mail tapped or long-pressed last. */
	int selectedItem = -1;

	/** Folder selected in the mail list before this list opened; restored when it closes. */
	private String previousFolder;

	Handler listHandler = new SearchMailListHandler(this);
	BroadcastReceiver wipeReceiver = new SearchMailReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchmaillist);
		previousFolder = EmailExpList.currentFolder;
		EmailExpList.currentFolder = "SEARCH_MAIL";
		((TextView) findViewById(R.id.lblListTitle)).setText(getString(R.string.label_search_results) + ": "
				+ getIntent().getStringExtra("SQUERY"));
		MailHeaderAdapter adapter = new MailHeaderAdapter();
		for (int i = 0; results != null && i < results.length; i++) {
			adapter.addHeader(new MailHeaderView(this, results[i], i, EmailExpList.account.getPolicy()));
		}
		mailAdapter = adapter;
		listHandler.sendEmptyMessage(0);
	}

	/** Opens the mail of the selected row. */
	final void openSelectedMail() {
		Intent intent = new Intent(this, ReadMail.class);
		intent.putExtra("FOLDER", "SEARCH_MAIL");
		intent.putExtra("FOLDER_PATH", getString(R.string.label_search_results));
		intent.putExtra("MAILID", String.valueOf(selectedItem));
		startActivityForResult(intent, 1);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// The row view's id is its index in results.
		selectedItem = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getId();
		menu.add(0, Menu.FIRST, 0, R.string.menu_reply);
		menu.add(0, Menu.FIRST + 1, 0, R.string.meu_reply_all);
		menu.add(0, Menu.FIRST + 2, 0, R.string.menu_forward);
	}

	/** Reply, reply all or forward (COMPOSE_TYPE 0, 1, 2) of the long-pressed mail. */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		Intent intent = new Intent(this, ComposeEmail.class);
		intent.putExtra("MAILID", String.valueOf(selectedItem));
		intent.putExtra("COMPOSE_TYPE", item.getItemId() - Menu.FIRST);
		startActivityForResult(intent, 2);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
			// not registered
		}
	}

	@Override
	protected void onDestroy() {
		EmailExpList.currentFolder = previousFolder;
		super.onDestroy();
	}
}
