/*
 * Holds one folder's id, label, mail children and empty-message flag.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import java.util.ArrayList;

final class FolderGroup {
	public String folderId;
	public String label;
	public ArrayList children;
	public boolean showEmptyMessage = false;
}
