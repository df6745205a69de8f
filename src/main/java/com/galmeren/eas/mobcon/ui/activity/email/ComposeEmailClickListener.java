/*
 * Click listener that sends every click on its view to the owning compose screen's confirmDiscard,
 * whatever view was clicked.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;

final class ComposeEmailClickListener implements View.OnClickListener { 
    ComposeEmailClickListener(ComposeEmail composeemail) { 
        super(); 
        composeEmail = composeemail;
    }

    @Override
    public final void onClick(View view) { 
        composeEmail.confirmDiscard();
    }
	final ComposeEmail composeEmail;

}
