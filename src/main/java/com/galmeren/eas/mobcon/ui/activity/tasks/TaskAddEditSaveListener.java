/*
 * Saves the edited task when the save button is pressed. A task restored from saved state that
 * already has a server id other than "0" is saved at once. Anything else must first have a
 * non-blank subject, and a blank subject only shows a warning. Both paths build the task from
 * taskBuilder and hand it to TaskAddEdit.save; a failure prints the stack trace and calls
 * showSaveError, which re-registers the finish receiver and shows an error dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

final class TaskAddEditSaveListener
        implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        try {
        	// Each attempt starts with the receiver unregistered, and showSaveError registers it
        	// again only if the save fails. The exception thrown when the receiver was not
        	// registered is ignored.
        	addEditView.unregisterReceiver(addEditView.finishReceiver);
        } catch(Exception e) {}
    	
        if(savedState != null && addEditView.existingTask!=null && addEditView.existingTask.getServerId() != null && !addEditView.existingTask.getServerId().equals("0"))
        {
            try
            {
                addEditView.save(addEditView.taskBuilder.build());
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                showSaveError();
            }
            return;
        }
        
        
        // Because of trim, a subject made only of spaces counts as empty.
        if(addEditView.subjectField.getText().toString().trim().length() == 0)
        {
            (new AlertDialog.Builder(addEditView.context))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Warning")
                .setMessage("Subject must not be empty")
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
            return;
        }
        try
        {
            addEditView.save(addEditView.taskBuilder.build());
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
            showSaveError();
        }
    }

    private void showSaveError()
    {
        // The editor stays open, so it must close again on a remote wipe.
        addEditView.registerReceiver(addEditView.finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        (new AlertDialog.Builder(addEditView.context))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Error")
            .setMessage("Task could not be saved")
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
    }

    final TaskAddEdit addEditView;
    private final Bundle savedState;

    TaskAddEditSaveListener(TaskAddEdit taskaddedit, Bundle bundle)
    {
        super();
        addEditView = taskaddedit;
        savedState = bundle;
    }
}
