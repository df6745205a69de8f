/*
 * Grid tap handler: it logs, then passes the tapped position and its grid to
 * MenuGrid.handleItemClick; MenuItemClickListener has an identical body.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener implements AdapterView.OnItemClickListener
{
	final MenuGrid grid;

	GridItemClickListener(MenuGrid me)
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
