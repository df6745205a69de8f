/*
 * Adapter for the main menu grid. It picks one of five index-aligned icon and title table pairs by
 * the account type held in menuState, then builds or refreshes an IconTextMenuView for each
 * position. getCount and getView switch on the same cases, so the number of cells and the entries
 * looked up always come from the same pair. Because item and id are just the position, a cell can
 * be mapped back to its entry only through the table chosen for the current type.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.galmeren.eas.account.Account;

public final class MenuGridAdapter extends BaseAdapter {
	private Context             context;
	/**
	 * The constructor copies this value into menuState, and the switches in this class read
	 * menuState, so changing menuType alone does not change what is shown here.
	 */
	short menuType=-1;
	/**
	 * A fresh Account used here to hold the menu type; its getAccountType value selects the tables
	 * in every switch below.
	 */
	Account           menuState=new Account();

	/**
	 * Default pair with eleven entries, used for any type not named in a switch. Each icon array
	 * must keep the same length and order as its title array, because getCount uses the icon
	 * length and getView indexes both arrays with the same position.
	 */
	private Integer[]           defaultIcons={Integer.valueOf(R.drawable.ic_launcher_email_generic), Integer.valueOf(R.drawable.ic_launcher_contacts), Integer.valueOf(R.drawable.ic_launcher_calendar), Integer.valueOf(R.drawable.tasks), Integer.valueOf(R.drawable.ic_launcher_synchronize), Integer.valueOf(R.drawable.ic_launcher_corporatedirectory), Integer.valueOf(R.drawable.ic_launcher_quickmessages), Integer.valueOf(R.drawable.ic_launcher_synconoff), Integer.valueOf(R.drawable.ic_launcher_settings), Integer.valueOf(R.drawable.acc), Integer.valueOf(R.drawable.ic_launcher_help)};
	private Integer[]           defaultTitles={Integer.valueOf(R.string.email_title), Integer.valueOf(R.string.fullsync_contacts), Integer.valueOf(R.string.menu_calendar_label), Integer.valueOf(R.string.menu_tasks_label), Integer.valueOf(R.string.menu_sync_label), Integer.valueOf(R.string.menu_corporate_label), Integer.valueOf(R.string.menu_quickmsgs_label), Integer.valueOf(R.string.menu_onoff_label), Integer.valueOf(R.string.settings_string), Integer.valueOf(R.string.accounts_grid), Integer.valueOf(R.string.menu_help_label)};
	/**
	 * Pair for types 14 and 16: ten entries, which is the default set without tasks.
	 */
	private Integer[]           icons14={Integer.valueOf(R.drawable.ic_launcher_email_generic), Integer.valueOf(R.drawable.ic_launcher_contacts), Integer.valueOf(R.drawable.ic_launcher_calendar), Integer.valueOf(R.drawable.ic_launcher_synchronize), Integer.valueOf(R.drawable.ic_launcher_corporatedirectory), Integer.valueOf(R.drawable.ic_launcher_quickmessages), Integer.valueOf(R.drawable.ic_launcher_synconoff), Integer.valueOf(R.drawable.ic_launcher_settings), Integer.valueOf(R.drawable.acc), Integer.valueOf(R.drawable.ic_launcher_help)};
	private Integer[]           titles14={Integer.valueOf(R.string.email_title), Integer.valueOf(R.string.fullsync_contacts), Integer.valueOf(R.string.menu_calendar_label), Integer.valueOf(R.string.menu_sync_label), Integer.valueOf(R.string.menu_corporate_label), Integer.valueOf(R.string.menu_quickmsgs_label), Integer.valueOf(R.string.menu_onoff_label), Integer.valueOf(R.string.settings_string), Integer.valueOf(R.string.accounts_grid), Integer.valueOf(R.string.menu_help_label)};
	/**
	 * Pair for type 17: ten entries, which is the default set without the corporate directory.
	 */
	private Integer[]           icons17={Integer.valueOf(R.drawable.ic_launcher_email_generic), Integer.valueOf(R.drawable.ic_launcher_contacts), Integer.valueOf(R.drawable.ic_launcher_calendar), Integer.valueOf(R.drawable.tasks), Integer.valueOf(R.drawable.ic_launcher_synchronize), Integer.valueOf(R.drawable.ic_launcher_quickmessages), Integer.valueOf(R.drawable.ic_launcher_synconoff), Integer.valueOf(R.drawable.ic_launcher_settings), Integer.valueOf(R.drawable.acc), Integer.valueOf(R.drawable.ic_launcher_help)};
	private Integer[]           titles17={Integer.valueOf(R.string.email_title), Integer.valueOf(R.string.fullsync_contacts), Integer.valueOf(R.string.menu_calendar_label), Integer.valueOf(R.string.menu_tasks_label), Integer.valueOf(R.string.menu_sync_label), Integer.valueOf(R.string.menu_quickmsgs_label), Integer.valueOf(R.string.menu_onoff_label), Integer.valueOf(R.string.settings_string), Integer.valueOf(R.string.accounts_grid), Integer.valueOf(R.string.menu_help_label)};
	/**
	 * Pair for type 15: nine entries, which is the default set without both tasks and the
	 * corporate directory.
	 */
	private Integer[]           icons15={Integer.valueOf(R.drawable.ic_launcher_email_generic), Integer.valueOf(R.drawable.ic_launcher_contacts), Integer.valueOf(R.drawable.ic_launcher_calendar), Integer.valueOf(R.drawable.ic_launcher_synchronize), Integer.valueOf(R.drawable.ic_launcher_quickmessages), Integer.valueOf(R.drawable.ic_launcher_synconoff), Integer.valueOf(R.drawable.ic_launcher_settings), Integer.valueOf(R.drawable.acc), Integer.valueOf(R.drawable.ic_launcher_help)};
	private Integer[]           titles15={Integer.valueOf(R.string.email_title), Integer.valueOf(R.string.fullsync_contacts), Integer.valueOf(R.string.menu_calendar_label), Integer.valueOf(R.string.menu_sync_label), Integer.valueOf(R.string.menu_quickmsgs_label), Integer.valueOf(R.string.menu_onoff_label), Integer.valueOf(R.string.settings_string), Integer.valueOf(R.string.accounts_grid), Integer.valueOf(R.string.menu_help_label)};
	/**
	 * Pair for type 18: four entries covering email, settings, accounts and help. Entries are
	 * dropped rather than hidden, so the same position names different items per type. For
	 * example, position 3 is tasks by default but sync for type 14.
	 */
	private Integer[]           icons18={Integer.valueOf(R.drawable.ic_launcher_email_generic), Integer.valueOf(R.drawable.ic_launcher_settings), Integer.valueOf(R.drawable.acc), Integer.valueOf(R.drawable.ic_launcher_help)};
	private Integer[]           titles18={Integer.valueOf(R.string.email_title), Integer.valueOf(R.string.settings_string), Integer.valueOf(R.string.accounts_grid), Integer.valueOf(R.string.menu_help_label)};

	public MenuGridAdapter(final Context paramContext, final short menuType) {
		this.menuType=menuType;
		this.menuState.setAccountType(this.menuType);
		this.context=paramContext;
	}

	public final int getCount() {
		int count=0;
		// The count is the icon array length for the current type: 11 for an unlisted type, 10 for
		// 14, 16 or 17, 9 for 15 and 4 for 18. This count bounds the positions getView is asked
		// for.
		switch (this.menuState.getAccountType()) {
		default:
			count=this.defaultIcons.length;
			break;
		case 14:
		case 16:
			count=this.icons14.length;
			break;
		case 15:
			count=this.icons15.length;
			break;
		case 17:
			count=this.icons17.length;
			break;
		case 18:
			count=this.icons18.length;
			break;
		}

		return count;
	}

	public final Object getItem(final int paramInt) {
		// The item and its id are both just the position; callers work out its meaning from the
		// table for the current type.
		return Integer.valueOf(paramInt);
	}

	public final long getItemId(final int paramInt) {
		return paramInt;
	}

	public final View getView(final int paramInt, final View paramView, final ViewGroup paramViewGroup) {
		IconTextMenuView view;
		// With no view to reuse, a new IconTextMenuView is built from the title string resolved
		// through resources, the position and the icon id.
		if (paramView==null)
			switch (this.menuState.getAccountType()) {
			default:
				view=new IconTextMenuView(this.context, this.context.getResources().getString(this.defaultTitles[paramInt].intValue()), paramInt, this.defaultIcons[paramInt].intValue());
				break;
			case 14:
			case 16:
				view=new IconTextMenuView(this.context, this.context.getResources().getString(this.titles14[paramInt].intValue()), paramInt, this.icons14[paramInt].intValue());
				break;
			case 15:
				view=new IconTextMenuView(this.context, this.context.getResources().getString(this.titles15[paramInt].intValue()), paramInt, this.icons15[paramInt].intValue());
				break;
			case 17:
				view=new IconTextMenuView(this.context, this.context.getResources().getString(this.titles17[paramInt].intValue()), paramInt, this.icons17[paramInt].intValue());
				break;
			case 18:
				view=new IconTextMenuView(this.context, this.context.getResources().getString(this.titles18[paramInt].intValue()), paramInt, this.icons18[paramInt].intValue());
				break;
			}
		else {
			// A recycled view may have shown another position, so both icon and title are reset
			// from the current tables. The cast requires that the grid passes back only views this
			// adapter created.
			view=(IconTextMenuView)paramView;
			switch (this.menuState.getAccountType()) {
			default:
				view.setIcon(this.defaultIcons[paramInt].intValue());
				view.setTitle(this.context.getResources().getString(this.defaultTitles[paramInt].intValue()));
				break;
			case 14:
			case 16:
				view.setIcon(this.icons14[paramInt].intValue());
				view.setTitle(this.context.getResources().getString(this.titles14[paramInt].intValue()));
				break;
			case 15:
				view.setIcon(this.icons15[paramInt].intValue());
				view.setTitle(this.context.getResources().getString(this.titles15[paramInt].intValue()));
				break;
			case 17:
				view.setIcon(this.icons17[paramInt].intValue());
				view.setTitle(this.context.getResources().getString(this.titles17[paramInt].intValue()));
				break;
			case 18:
				view.setIcon(this.icons18[paramInt].intValue());
				view.setTitle(this.context.getResources().getString(this.titles18[paramInt].intValue()));
				break;
			}
		}
		return view;
	}
}
