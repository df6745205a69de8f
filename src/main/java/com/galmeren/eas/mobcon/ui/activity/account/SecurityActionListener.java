/*
 * Button handler that passes every click to Security.performAction for its owning Security screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class SecurityActionListener implements View.OnClickListener {
    final Security security;

    SecurityActionListener(Security security) {
        this.security = security;
    }

    public final void onClick(View view) {
        Security.performAction(this.security);
    }
}
