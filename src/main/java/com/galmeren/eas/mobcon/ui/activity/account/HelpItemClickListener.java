/*
 * Opens the help topic for the tapped row of the help list, after recording the tap through
 * Help.trackHelpItem. Rows 0 to 3 and 5 show a text and title from resources through showHelp. Row
 * 4 opens a support dialog whose single item is handled by HelpSupportDialogListener. Any other
 * position only records the tap.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.mobcon.ui.activity.R;

class HelpItemClickListener implements AdapterView.OnItemClickListener {

	final Help help;

	HelpItemClickListener(Help parent) {
		this.help = parent;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String msgStr = "adptrView::" + position + ":::" + id + ":::"
				+ view.getId();
		Help.trackHelpItem();
		switch (position) {
		case 0:
			help.showHelp(help.getString(R.string.acc_setup_help),
					help.getString(R.string.title_account_setup));
			break;

		case 1:
			// Server types 14, 15 and 16 get a separate sync help text; all other types share the
			// default one.
			if (help.serverType == 14 || help.serverType == 16 || help.serverType == 15)	{
				help.showHelp(help.getString(R.string.lotus_zimbra_sync_help),
						help.getString(R.string.sync_label));
			}	else
				help.showHelp(help.getString(R.string.sync_help),
					help.getString(R.string.sync_label));
			break;
		case 2:
			help.showHelp(help.getString(R.string.conflict_res_help),
					help.getString(R.string.conflict_label));
			break;
		case 3:
			help.showHelp(help.getString(R.string.security_help),
					help.getString(R.string.pin_security_label));
			break;
		case 4:
			String options[] = new String[1];
			options[0] = help.getString(R.string.support_help);
			AlertDialog.Builder dialog = new AlertDialog.Builder(help)
					.setTitle(R.string.support_label).setItems(options,
							new HelpSupportDialogListener(this))
					.setPositiveButton(R.string.ok_button, null);
			dialog.create().show();
			break;

		case 5:
			help.showHelp(help.getString(R.string.about_details),
					help.getString(R.string.about_label));
			break;
		}
	}
}
