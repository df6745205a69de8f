package com.galmeren.eas.sync;

/**
 * One mail folder of the DB_EAS_FOLDERS table: name, parent id, server id and EAS folder type.
 * getDisplayName and getFolderName are the name; getIndex is the type (loadInboxFolder stores the
 * row position there).
 */
public final class FolderEntry {

    private String name = "";
    private String parentId = "";
    private String serverId = "";
    private String type = "";
    private String syncKey = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return name; }
    public void setDisplayName(String name) { this.name = name; }
    public String getFolderName() { return name; }
    public void setFolderName(String name) { this.name = name; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getServerId() { return serverId; }

    /** The collection id, same value as getServerId. */
    public String getFolderId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getType() { return type; }
    public String getIndex() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSyncKey() { return syncKey; }
}
