/*
 * Mutable record for one top-level settings row, filled in by SettingsExpAdapter's constructor.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import java.util.ArrayList;

final class SettingsGroupInfo {
	public String title;
	public String name;
	public ArrayList subItems;
	public int position;
	public boolean hasChildren = false;
}
