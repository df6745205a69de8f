/*
 * Keeps sync-key rows in one table per subscriber, named DB_EAS_SYNCKEY followed by
 * HashUtil.hashOf of the subscriber id. Every method rebuilds that name the same way, so
 * createSyncKeyTable must have run for a subscriber before its inserts, queries, updates or loads
 * can find the table. loadCollectionState reads rows by COLLECTION_NAME and pushes the id and key
 * into the AccountManager singleton, where later code reads them. All methods are synchronized on
 * the instance, so calls on one SyncKeyDao run one at a time.
 */
package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.AccountManager;

public final class SyncKeyDao extends EasDatabase {

    public SyncKeyDao(Context context) {
        super(context);
    }

    public synchronized int countCollection(String collectionName, String subscriberId){
        return countMatching("DB_EAS_SYNCKEY" + HashUtil.hashOf(subscriberId), "COLLECTION_NAME", collectionName);
    }

    public synchronized void createSyncKeyTable(String subscriberId){
        String cr8SyncKey = new StringBuilder("create table ").append("DB_EAS_SYNCKEY").append(HashUtil.hashOf(subscriberId)).append("(" +
        "COLLECTION_ID INTEGER(2)," +
        "COLLECTION_NAME TEXT," +
        "COLLECTION_KEY TEXT, " +
        "INIT_SYNC TEXT, " +
        "LAST_SYNC TEXT, " +
        "ERROR TEXT)").toString();
        try {
            Log.d("SyncDAO", "Creating synckey table for " + subscriberId);
            // Any failure of the create statement is printed and swallowed, so the caller gets no
            // signal whether the table exists afterwards.
            execRawSql(cr8SyncKey);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertSyncKey(String[] colNames, String[] colValues, String subscriberId){
        insertValues("DB_EAS_SYNCKEY" + HashUtil.hashOf(subscriberId), colNames, colValues);
    }

    public synchronized Cursor querySyncKeys(String subscriberId){
        return selectAll("DB_EAS_SYNCKEY" + HashUtil.hashOf(subscriberId));
    }

    public synchronized void loadCollectionState( String sCollectionName,String userId) {
        Log.d("SyncDAO", "sCollectionName:.......... " + sCollectionName);
        Cursor rs = selectByEquals("DB_EAS_SYNCKEY" + HashUtil.hashOf(userId),"COLLECTION_NAME",sCollectionName);
        //CollectionID  CollectionSyncKey  InitSync  LastSync  Error
        try {
            // Each matching row overwrites the same two AccountManager fields, so with several
            // rows for one collection name the last row read wins. With no match, AccountManager
            // keeps whatever values it already held.
            if(rs.moveToFirst()){
                do {
                    AccountManager.getInstance().setCollectionId(rs.getString(rs.getColumnIndexOrThrow("COLLECTION_ID")));
                    Log.d("SyncDAO", "^^^^^^^^^^^^sCollectionID: " + AccountManager.getInstance().getCollectionId());

                    AccountManager.getInstance().setCollectionSyncKey(rs.getString(rs.getColumnIndexOrThrow("COLLECTION_KEY")));
                    Log.d("SyncDAO", "^^^^^^^^^^^^^^^sCollectionyncKey: " + AccountManager.getInstance().getCollectionSyncKey());
                } while(rs.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception thrown while
            // reading a column.
            if(rs != null) {
                rs.close();
            }
        }
    }

    public synchronized void updateSyncKey(String sCollectionName,String colNames[], String colValues[], String subscriberId){
        // Rows are matched on COLLECTION_NAME, so every row carrying that name gets the new
        // values.
        updateWhereInTransaction("COLLECTION_NAME", sCollectionName, "DB_EAS_SYNCKEY" + HashUtil.hashOf(subscriberId), colNames, colValues);
    }

    public synchronized void dropSyncKeyTable(String subscriberId){
        try {
            // A failed drop is discarded silently.
            dropTable("DB_EAS_SYNCKEY" + HashUtil.hashOf(subscriberId));
        } catch(Exception e){
        }
    }
}
