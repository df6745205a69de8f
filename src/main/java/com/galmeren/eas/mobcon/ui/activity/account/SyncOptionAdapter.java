package com.galmeren.eas.mobcon.ui.activity.account;

import android.widget.BaseAdapter;

/**
 * Adapter of full sync option rows, as FullSync's key handling reads them: each item is a row
 * whose child 1 is its checkbox.
 */
abstract class SyncOptionAdapter extends BaseAdapter {

	@Override
	public abstract FullSync$SyncOptionView getItem(int position);
}
