/*
 * Discards the edit: the finish receiver is unregistered and the editor closes.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.DialogInterface;

final class TaskAddEditDiscardListener
		implements android.content.DialogInterface.OnClickListener {
	
	TaskAddEditDiscardListener(TaskAddEdit edittaskaddedit) {
		super();
		addEditView = edittaskaddedit;
	}
	
	

	public void onClick(DialogInterface dialoginterface, int i) {
		// unregisterReceiver throws when the receiver is not registered; that exception is ignored
		// so finish still runs.
		try {
			addEditView.unregisterReceiver(addEditView.finishReceiver);
		} catch (Exception _ex) {
			;
		}
		addEditView.finish();
	}

	final TaskAddEdit addEditView;
}
