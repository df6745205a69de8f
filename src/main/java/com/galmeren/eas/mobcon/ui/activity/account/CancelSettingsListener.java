/*
 * Click handler that ends the AutosyncTimeSettings screen after setting result code 0.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class CancelSettingsListener implements android.view.View.OnClickListener {
    CancelSettingsListener(AutosyncTimeSettings autosynctimesettings)
    {
        settings = autosynctimesettings;
    }

    public final void onClick(View v)
    {
        // The result is set before finish() so the caller gets it when the screen closes.
        settings.setResult(0);
        settings.finish();
    }

    final AutosyncTimeSettings settings;
}
