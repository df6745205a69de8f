/*
 * Copies the email address from a tapped result row into the address field that last had focus,
 * then closes the search dialog. The field is found through the compose screen reached via the
 * load task that created this listener.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SuggestionClickListener implements AdapterView.OnItemClickListener { 
    @Override
    public final void onItemClick(AdapterView adapterview, View view, int pos, long record) { 
        TextView emailView = (TextView)view.findViewById(R.id.galemailadd);
        String email = "email-->"+ emailView.getText().toString();
        ComposeEmail.noOp();
        String address = emailView.getText().toString();
        // The view with lastFocusedViewId must exist and be an AutoCompleteTextView, or this line
        // throws.
        AutoCompleteTextView field = (AutoCompleteTextView)loadTask.composeEmail.findViewById(loadTask.composeEmail.lastFocusedViewId);
        // A blank address leaves the field unchanged, but the cursor still moves and the dialog
        // still closes.
        if((address != null) && (address.trim().length() > 0)) { 
            if(field.getText().toString().length() != 0) { 
                (new StringBuilder(String.valueOf(field.getText().toString()))).append(",").toString();
            }
            String viewValue = field.getText().toString();
            // Separate the new address from existing ones unless a separator is already there
            String s = !viewValue.endsWith(";") && !viewValue.endsWith(",") && viewValue.length() != 0
                    ? viewValue + "," : viewValue;
            field.setText(s + address.trim());
        }
        Spannable text = field.getText();
        // Puts the cursor at the end, so typing continues after the inserted address.
        Selection.setSelection(text, text.length());
        loadTask.composeEmail.galDialog.dismiss();
    }

    SuggestionClickListener(ContactLoadTask contactloadtask) {
        super();
        loadTask = contactloadtask;
    }

	final ContactLoadTask loadTask;

}
