/*
 * Spinner listener that switches the task list to another account. It always records the chosen
 * index and name on the owner. Only when the name differs from HashUtil.defaultKey does it make
 * that name the default, clear the cached list and ping accounts, reload the tasks, refresh the
 * header and call TaskExpList.onAccountChanged.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Account selected on Spinner.
 */
public final class TaskExpListAccountSelectedListener implements AdapterView.OnItemSelectedListener {
	final TaskExpList owner;

	public TaskExpListAccountSelectedListener(final TaskExpList task,
			Activity activity, ArrayAdapter adapter) {
		owner = task;
		this.activity = activity;
		this.adapter = adapter;
	}

	Activity activity;
	ArrayAdapter adapter;

	@Override
	public final void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		this.owner.selectedIndex = position;
		this.owner.selectedAccount = parent.getItemAtPosition(position)
				.toString();

		// The comparison ignores case, so reselecting the current account, even with different
		// case, changes nothing beyond the stored index and name.
		if (HashUtil.defaultKey.equalsIgnoreCase(this.owner.selectedAccount)) {
			return;
		}

		HashUtil.defaultKey = this.owner.selectedAccount;

		// Both static accounts are cleared before reloading, so neither keeps pointing at the
		// previous account.
		TaskExpList.account = null;
		PingService.pingAccount = null;
		this.owner.reloadTasks();

		this.owner.updateHeader();

		TaskExpList.onAccountChanged(this.owner);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}
}
