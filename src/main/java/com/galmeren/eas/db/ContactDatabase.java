package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Contacts of one account live in DB_EAS_CONTACT_REFERENCE plus HashUtil.hashOf(account). STATUS 2
 * marks a contact whose delete still has to reach the server.
 */
public final class ContactDatabase extends EasDatabase {

    /** Every column but _id, in the order saveContact fills them. */
    private static final String[] COLUMNS = { "SERVERID", "FNAME", "MNAME", "LNAME", "JOBTITLE", "OFFICELOCATION",
            "COMPANYNAME", "FAX", "HOME", "MOBILE", "OTHER", "WORK", "EMAIL1", "EMAIL2", "EMAIL3", "IM_ADDRESS",
            "WEBPAGE", "HOMEADD_STREET", "HOMEADD_CITY", "HOMEADD_STATE", "HOMEADD_COUNTRY", "HOMEADD_POSTALCODE",
            "WORKADD_STREET", "WORKADD_CITY", "WORKADD_STATE", "WORKADD_COUNTRY", "WORKADD_POSTALCODE",
            "OTHERADD_STREET", "OTHERADD_CITY", "OTHERADD_STATE", "OTHERADD_COUNTRY", "OTHERADD_POSTALCODE",
            "NOTES", "STATUS" };

    public ContactDatabase(Context context) {
        super(context);
    }

    /** Creates the contact table of the account unless it exists; errors are printed. */
    public final void createTables(String account) {
        StringBuilder sql = new StringBuilder("create table if not exists DB_EAS_CONTACT_REFERENCE")
                .append(HashUtil.hashOf(account)).append("(_id INTEGER PRIMARY KEY autoincrement");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(column.equals("STATUS") ? " INTEGER(1)" : " TEXT");
        }
        try {
            execRawSql(sql.append(")").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Errors from the drop are ignored. */
    public final void dropTables(String account) {
        try {
            dropTable("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(account));
        } catch (Exception e) {
        }
    }

    /**
     * Writes every field of the contact: with update the row whose _id is the contact's id is
     * rewritten, otherwise a new row is added.
     */
    public final void saveContact(Contact contact, boolean update, String account) {
        String[] values = new String[COLUMNS.length];
        String[] names = { contact.getServerId(), contact.getFirstName(), contact.getMiddleName(), contact.getLastName(),
                contact.getJobTitle(), contact.getOfficeLocation(), contact.getCompanyName() };
        System.arraycopy(names, 0, values, 0, 7);
        System.arraycopy(contact.getPhones(), 0, values, 7, 5);
        values[12] = contact.getEmail1();
        values[13] = contact.getEmail2();
        values[14] = contact.getEmail3();
        values[15] = contact.getImAddress();
        values[16] = contact.getWebpage();
        System.arraycopy(contact.getAddresses(), 0, values, 17, 15);
        values[32] = contact.getNotes();
        values[33] = String.valueOf(contact.getStatus());
        String table = "DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(account);
        if (update) {
            updateWhereInTransaction("_id", contact.getId(), table, COLUMNS, values);
        } else {
            insertValues(table, COLUMNS, values);
        }
    }

    /**
     * The contact of the cursor's current row with every field, as ContactList.loadContact reads
     * it: all but the ids, names and STATUS go through AppState.sanitize.
     */
    public static Contact readContact(Cursor cursor) {
        String[] v = new String[COLUMNS.length];
        for (int i = 0; i < v.length; i++) {
            int index = cursor.getColumnIndex(COLUMNS[i]);
            String text = index < 0 ? null : cursor.getString(index);
            v[i] = text == null ? "" : i < 4 || i == 33 ? text.trim() : AppState.sanitize(text.trim());
        }
        Contact contact = new Contact();
        contact.setId(cursor.getString(cursor.getColumnIndex("_id")));
        contact.setServerId(v[0]);
        contact.setFirstName(v[1]);
        contact.setMiddleName(v[2]);
        contact.setLastName(v[3]);
        contact.setJobTitle(v[4]);
        contact.setOfficeLocation(v[5]);
        contact.setCompanyName(v[6]);
        for (int slot = 1; slot <= 5; slot++) {
            contact.setPhone(slot, v[6 + slot]);
        }
        contact.setEmail1(v[12]);
        contact.setEmail2(v[13]);
        contact.setEmail3(v[14]);
        contact.setImAddress(v[15]);
        contact.setWebPage(v[16]);
        for (int slot = 1; slot <= 3; slot++) {
            int base = 12 + slot * 5;
            contact.setAddress(slot, v[base], v[base + 1], v[base + 2], v[base + 3], v[base + 4]);
        }
        contact.setNotes(v[32]);
        contact.setStatus(v[33].length() == 0 ? 0 : Integer.parseInt(v[33]));
        return contact;
    }
}
