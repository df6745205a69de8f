/*
 * Creates, counts, queries and drops a purchase table through helpers inherited from EasDatabase.
 * open issues a plain create statement for DB_PURCHASE with five text columns. queryPurchases and
 * countPurchases take the table name from the caller, while dropPurchaseTable always targets
 * DB_PURCHASE.
 */
package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;

public final class PurchaseDao extends EasDatabase {

    public PurchaseDao(Context context) {
        super(context);
    }

    public Cursor queryPurchases(String table){
        return selectAll(table);
    }

    public void dropPurchaseTable(){
        dropTable("DB_PURCHASE");
    }

    public void open() {
        String cr8Puchase = "create table " + "DB_PURCHASE"
                + "( PRODUCT_ID TEXT, ORDER_ID TEXT ,S_DATE TEXT,NOOFDAYS TEXT,STATUS TEXT)";
        this.execRawSql(cr8Puchase);
    }

    @Override
    public final int releaseMemory() {
        return super.releaseMemory();
    }

    /**
     * Returns the row count, or -1 when no cursor comes back or any exception is thrown. An empty
     * table gives 0, not -1. The cursor is closed before the count is returned.
     */
    public final int countPurchases(String table) {
        try {
            Cursor cursor = selectAll(table);
            if (cursor != null) {
                int c = cursor.getCount();
                cursor.close();
                return c;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
