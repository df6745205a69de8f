/*
 * OK button handler that returns RESULT_OK (-1) with no data intent to the caller, then finishes
 * the Security screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.view.View;

final class SecurityOkListener implements View.OnClickListener {
    final Security security;

    SecurityOkListener(Security security) {
        this.security = security;
    }

    public final void onClick(View view) {
        this.security.setResult(-1, (Intent)null);
        this.security.finish();
    }
}
