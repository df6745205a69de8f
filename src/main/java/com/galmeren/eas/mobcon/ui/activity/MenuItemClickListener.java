/*
 * List tap handler: it logs, then passes the tapped position and its grid to
 * MenuGrid.handleItemClick, exactly as GridItemClickListener does.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final MenuGrid grid;

	MenuItemClickListener(MenuGrid me)
	{
		this.grid = me;
	}

	 @Override
	 public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
	  {
	    MenuGrid.logDebug();

	    MenuGrid.handleItemClick(this.grid, position);
	  }
}
