/*
 * Watches the compose fields' text and keeps two activity flags current. hasDraftFields is set
 * when any of To, Cc, Bcc, subject or body holds non-blank text. draftNeedsSaving follows it. Only
 * onTextChanged does any work.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class RecipientTextWatcher implements TextWatcher {
    final ComposeEmail activity;

    RecipientTextWatcher(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // A composeType outside -1..3 skips every check below and always marks the draft as
        // needing saving.
        if (activity.composeType < -1 || activity.composeType > 3) {
            activity.draftNeedsSaving = true;
            return;
        }
        // Cc and Bcc are only ever made visible here; clearing them never hides them again.
        if (activity.ccField.getText().toString().trim().length() > 0) {
            activity.ccField.setVisibility(View.VISIBLE);
        }
        if (activity.bccField.getText().toString().trim().length() > 0) {
            activity.bccField.setVisibility(View.VISIBLE);
        }
        if (activity.toField.getText().toString().trim().length() > 0 || activity.ccField.getText().toString().trim().length() > 0 || activity.bccField.getText().toString().trim().length() > 0 || activity.subjectField.getText().toString().trim().length() > 0 || activity.bodyField.getText().toString().trim().length() > 0) {
            activity.hasDraftFields = true;
        } else {
            activity.hasDraftFields = false;
        }
        // A SLIDED intent extra of true keeps draftNeedsSaving false even when fields hold text;
        // with no SLIDED extra the default false applies.
        if (!activity.hasDraftFields || activity.getIntent().getBooleanExtra("SLIDED", false)) {
            activity.draftNeedsSaving = false;
        } else {
            activity.draftNeedsSaving = true;
        }
    }
}
