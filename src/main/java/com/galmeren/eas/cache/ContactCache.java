/*
 * Loads every stored contact row for one user into the shared static array contacts, replacing the
 * previous array once the row count is known. loadContacts opens an EmailDatabase, brackets the
 * read with AppState.init and AppState.release, and queries a sorted cursor from a table named
 * after the user's hash. It copies each row into a new Contact through readColumn, which turns
 * missing, null or failing columns into an empty trimmed string. When AppState.enabled is set,
 * descriptive fields pass through AppState.sanitize first, while ids, names and status are stored
 * as read.
 */
package com.galmeren.eas.cache;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

public final class ContactCache
{
    /** Contact Cache */
    public static Contact[] contacts = null;

    /**
     * Read a trimmed column value from cursor safely.
     *
     * @param cs cursor.
     * @param columnName column name.
     * @return column value
     */
    private final static String readColumn(final Cursor cs, final String columnName)
    {
        // Starts as the empty string, so a null cursor also yields "" and the result is never
        // null.
        String contactName = "";
        try
        {
            if (cs != null)
            {
                // An unknown column name gives -1, and any exception from reading it ends in the
                // catch blocks below, which return "".
                int columnIndex = cs.getColumnIndex(columnName);
                contactName = cs.getString(columnIndex);
                // A SQL NULL comes back as null, so trim throws NullPointerException, and that
                // catch turns it into "".
                contactName = contactName.trim();
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            contactName = "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            contactName = "";
        }
        return contactName;
    }

    /**
     * Load contacts from local DB and update contact list.
     */
    public static void loadContacts(final Context context, final String user)
    {
        // The database handle and cursor are closed in the finally block, even when the catch
        // returns early.
        EmailDatabase email = new EmailDatabase(context);
        Cursor cs = null;
        try
        {
            // AppState.init is paired with AppState.release in finally, and enabled is read only
            // between them.
            AppState.init();
            // The table name is the fixed prefix plus HashUtil.hashOf(user), so the user string
            // decides which contact table is read.
            cs = email.selectContactsSorted("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(user));
            // The array length equals the row count, so 3 rows fill slots 0..2 in cursor order. A
            // null cursor throws here, and the catch returns before contacts is replaced, leaving
            // the previous array.
            contacts = new Contact[cs.getCount()];

            int count = 0;
            // moveToFirst is false for zero rows, which leaves contacts as an empty array rather
            // than null.
            if (cs.moveToFirst())
            {
                // enabled is checked once per load, so every row in one load takes the same
                // branch.
                if (AppState.enabled)
                {
                    do
                    {
                        contacts[count] = new Contact();
                        contacts[count].setId(readColumn(cs, "_id"));
                        contacts[count].setServerId(readColumn(cs, "SERVERID"));

                        contacts[count].setFirstName(readColumn(cs, "FNAME"));
                        contacts[count].setMiddleName(readColumn(cs, "MNAME"));
                        contacts[count].setLastName(readColumn(cs, "LNAME"));

                        // From here on, every field except STATUS goes through AppState.sanitize,
                        // while id, server id and the name parts above do not.
                        contacts[count].setJobTitle(AppState.sanitize(readColumn(cs, "JOBTITLE")));
                        contacts[count].setOfficeLocation(AppState.sanitize(readColumn(cs, "OFFICELOCATION")));
                        contacts[count].setCompanyName(AppState.sanitize(readColumn(cs, "COMPANYNAME")));

                        // Phone slots are 1 fax, 2 home, 3 mobile, 4 other and 5 work, and the
                        // else branch uses the same numbering.
                        contacts[count].setPhone(1, AppState.sanitize(readColumn(cs, "FAX")));
                        contacts[count].setPhone(2, AppState.sanitize(readColumn(cs, "HOME")));
                        contacts[count].setPhone(3, AppState.sanitize(readColumn(cs, "MOBILE")));
                        contacts[count].setPhone(4, AppState.sanitize(readColumn(cs, "OTHER")));
                        contacts[count].setPhone(5, AppState.sanitize(readColumn(cs, "WORK")));

                        contacts[count].setEmail1(AppState.sanitize(readColumn(cs, "EMAIL1")));
                        contacts[count].setEmail2(AppState.sanitize(readColumn(cs, "EMAIL2")));
                        contacts[count].setEmail3(AppState.sanitize(readColumn(cs, "EMAIL3")));

                        contacts[count].setImAddress(AppState.sanitize(readColumn(cs, "IM_ADDRESS")));
                        // An exception from storing the web page is dropped, so the row still gets
                        // its addresses, notes and status.
                        try
                        {
                            contacts[count].setWebPage(AppState.sanitize(readColumn(cs, "WEBPAGE")));
                        }
                        catch (Exception e)
                        {
                            // Ignore
                        }

                        // Address slots are 1 home, 2 work and 3 other, each given street, city,
                        // state, country and postal code in that order.
                        contacts[count].setAddress(1, AppState.sanitize(readColumn(cs, "HOMEADD_STREET")), AppState.sanitize(readColumn(cs, "HOMEADD_CITY")), AppState.sanitize(readColumn(cs, "HOMEADD_STATE")), AppState.sanitize(readColumn(cs, "HOMEADD_COUNTRY")), AppState.sanitize(readColumn(cs, "HOMEADD_POSTALCODE")));
                        contacts[count].setAddress(2, AppState.sanitize(readColumn(cs, "WORKADD_STREET")), AppState.sanitize(readColumn(cs, "WORKADD_CITY")), AppState.sanitize(readColumn(cs, "WORKADD_STATE")), AppState.sanitize(readColumn(cs, "WORKADD_COUNTRY")), AppState.sanitize(readColumn(cs, "WORKADD_POSTALCODE")));
                        contacts[count].setAddress(3, AppState.sanitize(readColumn(cs, "OTHERADD_STREET")), AppState.sanitize(readColumn(cs, "OTHERADD_CITY")), AppState.sanitize(readColumn(cs, "OTHERADD_STATE")), AppState.sanitize(readColumn(cs, "OTHERADD_COUNTRY")), AppState.sanitize(readColumn(cs, "OTHERADD_POSTALCODE")));
                        contacts[count].setNotes(AppState.sanitize(readColumn(cs, "NOTES")));

                        // STATUS is read with getInt directly rather than through readColumn, so a
                        // failure here escapes to the outer catch and ends the load. This row's
                        // Contact then stays partly filled and the later slots stay null.
                        contacts[count].setStatus(cs.getInt(cs.getColumnIndex("STATUS")));
                        count++;
                    }
                    while (cs.moveToNext());
                }
                else
                {
                    // Same field order and slot numbering as above, but every value is stored
                    // exactly as readColumn returns it.
                    do
                    {
                        contacts[count] = new Contact();
                        contacts[count].setId(readColumn(cs, "_id"));
                        contacts[count].setServerId(readColumn(cs, "SERVERID"));

                        contacts[count].setFirstName(readColumn(cs, "FNAME"));
                        contacts[count].setMiddleName(readColumn(cs, "MNAME"));
                        contacts[count].setLastName(readColumn(cs, "LNAME"));

                        contacts[count].setJobTitle(readColumn(cs, "JOBTITLE"));

                        contacts[count].setOfficeLocation(readColumn(cs, "OFFICELOCATION"));
                        contacts[count].setCompanyName(readColumn(cs, "COMPANYNAME"));

                        contacts[count].setPhone(1, readColumn(cs, "FAX"));
                        contacts[count].setPhone(2, readColumn(cs, "HOME"));
                        contacts[count].setPhone(3, readColumn(cs, "MOBILE"));
                        contacts[count].setPhone(4, readColumn(cs, "OTHER"));
                        contacts[count].setPhone(5, readColumn(cs, "WORK"));

                        contacts[count].setEmail1(readColumn(cs, "EMAIL1"));
                        contacts[count].setEmail2(readColumn(cs, "EMAIL2"));
                        contacts[count].setEmail3(readColumn(cs, "EMAIL3"));

                        contacts[count].setImAddress(readColumn(cs, "IM_ADDRESS"));

                        try
                        {
                            contacts[count].setWebPage(readColumn(cs, "WEBPAGE"));
                        }
                        catch (Exception e)
                        {
                            // Ignore
                        }
                        contacts[count].setAddress(1, readColumn(cs, "HOMEADD_STREET"), readColumn(cs, "HOMEADD_CITY"), readColumn(cs, "HOMEADD_STATE"), readColumn(cs, "HOMEADD_COUNTRY"), readColumn(cs, "HOMEADD_POSTALCODE"));
                        contacts[count].setAddress(2, readColumn(cs, "WORKADD_STREET"), readColumn(cs, "WORKADD_CITY"), readColumn(cs, "WORKADD_STATE"), readColumn(cs, "WORKADD_COUNTRY"), readColumn(cs, "WORKADD_POSTALCODE"));
                        contacts[count].setAddress(3, readColumn(cs, "OTHERADD_STREET"), readColumn(cs, "OTHERADD_CITY"), readColumn(cs, "OTHERADD_STATE"), readColumn(cs, "OTHERADD_COUNTRY"), readColumn(cs, "OTHERADD_POSTALCODE"));

                        contacts[count].setNotes(readColumn(cs, "NOTES"));

                        contacts[count].setStatus(cs.getInt(cs.getColumnIndex("STATUS")));
                        count++;
                    }
                    while (cs.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            // Any failure abandons the load silently, while finally still closes the cursor and
            // database and releases AppState.
            return;
        }
        finally
        {
            if (cs != null)
            {
                cs.close();
            }
            email.close();
            // Runs on every path, including the early return, matching the init call at the top.
            AppState.release();
        }
    }
}
