/*
 * A LinearLayout subclass whose only constructor passes a null Context to LinearLayout.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.widget.LinearLayout;

public class FullSync$SyncOptionView extends LinearLayout
{

	protected FullSync$SyncOptionView()
	{
		super(null);
	}
}
