package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ComposeEmailSearchListener implements View.OnClickListener {
    
    final ComposeEmail composeEmail;

    ComposeEmailSearchListener(ComposeEmail m) {
        super();
        this.composeEmail = m;
    }

    @Override
    public final void onClick(View view) {
        EditText txtsearch = (EditText)this.composeEmail.galDialog.findViewById(R.id.etgal);
        String x = new StringBuilder("txtsearch ").append(txtsearch).toString();
        ComposeEmail.noOp();
        // searchText is static, so it is shared by every ComposeEmail, and it is set before
        // searchGal is called.
        ComposeEmail.searchText = txtsearch.getText().toString();
        ComposeEmail.searchGal(this.composeEmail);
    }
    
}
