/*
 * Clears the directory search field inside the owning ComposeEmail's galDialog when clicked; the
 * dialog is looked up on every click, so it must already be inflated and hold an etgal view.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ComposeEmailClearListener implements View.OnClickListener {
    final ComposeEmail composeEmail;

    ComposeEmailClearListener(ComposeEmail m) {
        super();
        this.composeEmail = m;
    }

    @Override
    public final void onClick(View view) {
        ((EditText)this.composeEmail.galDialog.findViewById(R.id.etgal)).setText("");
    }
    
}
