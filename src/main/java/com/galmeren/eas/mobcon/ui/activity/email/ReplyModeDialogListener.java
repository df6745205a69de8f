/*
 * Applies the choice from a two-item list dialog to the compose activity. It sets sendOption. It
 * also toggles discardAllowed together with the body text in R.id.txtComposeMail. Depending on the
 * account, it may switch mailAction to SmartReply.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ReplyModeDialogListener implements DialogInterface.OnClickListener {
    final ComposeEmail activity;

    ReplyModeDialogListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListView listView = ((AlertDialog) dialogInterface).getListView();
        // A checked position 0 sets sendOption to 0 and position 1 sets it to 1; with neither
        // checked, sendOption keeps its value.
        int checkedItemPosition = listView.getCheckedItemPosition();
        SparseBooleanArray checkedItemsPositions = listView.getCheckedItemPositions();
        if (checkedItemsPositions.get(0)) {
            activity.sendOption = 0;
        } else if (checkedItemsPositions.get(1)) {
            activity.sendOption = 1;
        }
        // Choosing the second item allows discard and rewrites the body with its own text, then
        // returns before mailAction is touched.
        if (checkedItemPosition == 1) {
            activity.discardAllowed = true;
            EditText editText = (EditText) activity.findViewById(R.id.txtComposeMail);
            editText.setText(editText.getText().toString());
            return;
        }
        // Otherwise a previously allowed discard is revoked and the body is cleared.
        if (activity.discardAllowed) {
            activity.discardAllowed = false;
            ((EditText) activity.findViewById(R.id.txtComposeMail)).setText("");
        }
        // mailAction becomes SmartReply unless the account type is not 14 and the protocol version
        // is 2.5; those accounts keep their current action.
        if (activity.account.getAccountType() != 14 && activity.account.getProtocolVersion().equals("2.5")) {
            return;
        }
        activity.mailAction = "SmartReply";
    }
}
