/*
 * Click handler for a remove button: it hides the button's parent table row and drops every
 * attachment whose uri equals the view's tag.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.TableRow;

final class RemoveRecipientClickListener implements View.OnClickListener {
    final ComposeEmail activity;

    RemoveRecipientClickListener(ComposeEmail context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        ((TableRow) view.getParent()).setVisibility(View.GONE);
        // Walking the list backwards keeps the remaining indices valid during removal, so every
        // entry with a matching uri is removed, duplicates included.
        for (int i = activity.attachments.size() - 1; i >= 0; i--) {
            if (((ComposeAttachment) activity.attachments.get(i)).uri.equals(view.getTag())) {
                activity.attachments.remove(i);
            }
        }
    }
}
