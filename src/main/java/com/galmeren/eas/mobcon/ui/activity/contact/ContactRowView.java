/*
 * Builds one row of the universal contacts list in code, with a bold single-line name on the left
 * and a bold phone text anchored to its right. The name color comes from the position of the
 * contact's email in accountIds, both at creation and when an adapter reuses the row through
 * setNameAndColor.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactRowView extends RelativeLayout {
    private TextView nameView = null;

    private TextView phoneView = null;

    final UniversalContacts contacts;

    public ContactRowView(UniversalContacts universalcontacts, Context context, String s,
                    String s1, String s2, int i) {
        super(context);
        contacts = universalcontacts;
        int j = getWidth();
        j /= 2;
        nameView = new TextView(context);
        nameView.setTextSize(18F);
        nameView.setText(s);
        nameView.setHorizontallyScrolling(true);
        nameView.setTypeface(nameView.getTypeface(), 1);

        // Name color depends on the account the contact belongs to
        switch (universalcontacts.accountIds.indexOf(s1)) {
        // indexOf gives -1 when the email is not in accountIds; -1, 0 and any index from 3 up all
        // get the same color, while 1 and 2 each get their own.
        default:
            UniversalContacts.traceLog();
            nameView.setTextColor(-1);
            break;
        case 0:
        	UniversalContacts.traceLog();
            nameView.setTextColor(-1);
            break;
        case 1:
        	UniversalContacts.traceLog();
            nameView.setTextColor(-16711936);
            break;
        case 2:
            nameView.setTextColor(-256);
            break;
        }

        nameView.setMinHeight(40);
        nameView.setGravity(19);
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameView.setMarqueeRepeatLimit(-1);
        nameView.setSingleLine();
        // The id 25 lets the phone view's layout rule below place it relative to this name view.
        nameView.setId(25);

        LayoutParams layoutparams = new LayoutParams(-2, 45);
        layoutparams.leftMargin = 15;
        layoutparams.addRule(9);
        addView(nameView, layoutparams);

        phoneView = new TextView(context);
        phoneView.setText(s2);
        phoneView.setTextSize(18F);
        phoneView.setMinHeight(40);
        phoneView.setTextColor(-1);
        phoneView.setGravity(21);
        phoneView.setTypeface(phoneView.getTypeface(), 1);
        phoneView.setId(50);
        LayoutParams layoutparams1 = new LayoutParams(j, 45);
        layoutparams1.addRule(1, 25);
        layoutparams1.addRule(11);
        layoutparams1.rightMargin = 15;
        addView(phoneView, layoutparams1);
        // The row's own id is the list position passed in by the adapter.
        setId(i);
    }

    public final void setPhone(String s) {
        phoneView.setText(s);
    }

    public final void setNameAndColor(String s, String s1) {

        // Uses the same index-to-color mapping as the constructor; change both switches together.
        switch (contacts.accountIds.indexOf(s1)) {
        default:
            UniversalContacts.traceLog();
            nameView.setTextColor(-1);
            break;
        case 0:
        	UniversalContacts.traceLog();
            nameView.setTextColor(-1);
            break;
        case 1:
        	UniversalContacts.traceLog();
            nameView.setTextColor(-16711936);
            break;
        case 2:
            nameView.setTextColor(-256);
            break;
        }

        nameView.setText(s);
    }
}
