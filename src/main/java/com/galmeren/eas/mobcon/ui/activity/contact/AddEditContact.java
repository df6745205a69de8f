/*
 * Runs the screen for adding or editing one contact. onCreate takes the contact from ContactList
 * (the selected contact, or an entry of the search results picked by the "ID" extra), or makes a
 * new one, and copies its values into the form's text boxes. saveFields copies the form back into
 * the shared contact field and, for contacts with a server id, first records in missingFields each
 * stored value the user has blanked. The lifecycle methods share static flags in EASSync,
 * PolicyManager and AppState. onPause stamps the time, onResume registers broadcast receivers and
 * may launch PausePinEntry based on the account row and the time elapsed, and onActivityResult
 * finishes the screen once the device is flagged as wiped.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProviderList;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

/**
 * Screen for adding or editing a contact.
 *
 */
public class AddEditContact extends Activity {
    /**
     * The contact on screen, shared by onCreate, hasAnyText and saveFields. onCreate either takes
     * it from ContactList or creates a fresh Contact. It stays null until then, so neither of the
     * other two may run before onCreate has set it. If the lookup in onCreate throws, it also
     * stays null.
     */
    Contact contact = null;
    /**
     * Set to true in onCreate only when the intent carries an "ID" extra other than -1, so it
     * stays false for a new contact.
     */
    boolean editing = false;
    /**
     * The "ID" intent extra, or -1 when absent. In search mode it is used directly as an index
     * into ContactList.searchResults, so it must lie within that array.
     */
    int contactId;
    /**
     * The "SEARCH" intent extra, false when absent. It picks ContactList.searchResults over
     * ContactList.selectedContact as the source of the edited contact.
     */
    boolean searchMode;
    /**
     * Wall-clock milliseconds stamped by onPause. onResume subtracts it from the resume time to
     * get the time spent away. It is zero before the first pause, but onCreate clears
     * EASSync.paused, so a first onResume skips the check that reads this unless something else
     * sets that flag in between.
     */
    long pausedAtMillis = 0;
    /**
     * When true, the next PIN check in onResume uses only the elapsed-time rules and clears the
     * flag, so it affects a single resume. The other branch, with its REMEMBER_PIN 0 and 24 rules,
     * is used whenever it is false.
     */
    boolean pinPending = false;
    /**
     * Set to this activity in onCreate and used there to open ContactDatabase.
     */
    Context context;
    /**
     * Collects one entry per cleared field, each a prefix, a field name, a slash and the character
     * '\37', written by saveFields. Nothing in this class resets it, so each saveFields call
     * appends to whatever earlier calls left.
     */
    String missingFields = "";

    /**
     * Receives screen-on and screen-off broadcasts while registered. onResume registers it.
     * onDestroy, the back key and the wipe path in onActivityResult each unregister it inside a
     * try, because Android throws IllegalArgumentException when unregistering a receiver that is
     * not registered.
     */
    BroadcastReceiver screenReceiver;
    /**
     * Registered in onResume for the "com.galmeren.eas.remotewipe" action and unregistered in
     * onStop, so it listens only between those two callbacks.
     */
    BroadcastReceiver wipeReceiver;
    /**
     * Holds the value of isFinishing() taken at the last onPause. onDestroy reads it to decide
     * whether to clear AppState.reminderActive.
     */
    private boolean finishing;

    /**
     * Both receivers are built once per activity and kept in fields. Android matches
     * unregisterReceiver by instance, so the same objects must be passed to register and
     * unregister, and a newly built receiver would not remove the registered one. Each receiver is
     * given this activity.
     */
    public AddEditContact() {
        super();
        screenReceiver = new AddEditContactScreenReceiver(this);
        wipeReceiver = new AddEditContactFinishReceiver(this);
    }

    /**
     * Returns true as soon as any of 32 values holds non-blank text after trimming. The nested
     * ternaries act like a chain of "or" tests, evaluated in order and stopping at the first true
     * one. The first six values (first, middle and last name, job title, office, company) come
     * from the contact object, not from their text boxes, so for those the result reflects what
     * was last stored on contact. The other 26 are read live from the form. For example, if only
     * the mobile box holds " 555 ", trimming leaves text and the chain returns true there. If
     * every box holds spaces, it returns false. The six getters must not return null, or trim
     * throws.
     */
    final boolean hasAnyText() {
        return
                AppState.hasText(contact
                        .getFirstName().trim())
                        ? true
                        : AppState.hasText(contact.getMiddleName().trim())
                                ? true
                                : AppState.hasText(contact.getLastName()
                                        .trim())
                                        ? true
                                        : AppState.hasText(contact.getJobTitle()
                                                .trim())
                                                ? true
                                                : AppState.hasText(contact
                                                        .getOfficeLocation()
                                                        .trim())
                                                        ? true
                                                        : AppState.hasText(
                                                                contact.getCompanyName()
                                                                        .trim())
                                                                ? true
                                                                : AppState.hasText(
                                                                        ((EditText) findViewById(R.id.txtBFax))
                                                                                .getText()
                                                                                .toString()
                                                                                .trim())
                                                                        ? true
                                                                        : AppState
                                                                                .hasText(((EditText) findViewById(R.id.txtHPhone))
                                                                                        .getText()
                                                                                        .toString()
                                                                                        .trim())
                                                                                ? true
                                                                                : AppState
                                                                                        .hasText(((EditText) findViewById(R.id.txtMPhone))
                                                                                                .getText()
                                                                                                .toString()
                                                                                                .trim())
                                                                                        ? true
                                                                                        : AppState
                                                                                                .hasText(((EditText) findViewById(R.id.txtOPhone))
                                                                                                        .getText()
                                                                                                        .toString()
                                                                                                        .trim())
                                                                                                ? true
                                                                                                : AppState
                                                                                                        .hasText(((EditText) findViewById(R.id.txtBPhone))
                                                                                                                .getText()
                                                                                                                .toString()
                                                                                                                .trim())
                                                                                                        ? true
                                                                                                        : AppState
                                                                                                                .hasText(((EditText) findViewById(R.id.txtEmail1))
                                                                                                                        .getText()
                                                                                                                        .toString()
                                                                                                                        .trim())
                                                                                                                ? true
                                                                                                                : AppState
                                                                                                                        .hasText(((EditText) findViewById(R.id.txtEmail2))
                                                                                                                                .getText()
                                                                                                                                .toString()
                                                                                                                                .trim())
                                                                                                                        ? true
                                                                                                                        : AppState
                                                                                                                                .hasText(((EditText) findViewById(R.id.txtEmail3))
                                                                                                                                        .getText()
                                                                                                                                        .toString()
                                                                                                                                        .trim())
                                                                                                                                ? true
                                                                                                                                : AppState
                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtIM))
                                                                                                                                                .getText()
                                                                                                                                                .toString()
                                                                                                                                                .trim())
                                                                                                                                        ? true
                                                                                                                                        : AppState
                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtHStreet))
                                                                                                                                                        .getText()
                                                                                                                                                        .toString()
                                                                                                                                                        .trim())
                                                                                                                                                ? true
                                                                                                                                                : AppState
                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtHCity))
                                                                                                                                                                .getText()
                                                                                                                                                                .toString()
                                                                                                                                                                .trim())
                                                                                                                                                        ? true
                                                                                                                                                        : AppState
                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtHState))
                                                                                                                                                                        .getText()
                                                                                                                                                                        .toString()
                                                                                                                                                                        .trim())
                                                                                                                                                                ? true
                                                                                                                                                                : AppState
                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtHPostal_code))
                                                                                                                                                                                .getText()
                                                                                                                                                                                .toString()
                                                                                                                                                                                .trim())
                                                                                                                                                                        ? true
                                                                                                                                                                        : AppState
                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtHCountry))
                                                                                                                                                                                        .getText()
                                                                                                                                                                                        .toString()
                                                                                                                                                                                        .trim())
                                                                                                                                                                                ? true
                                                                                                                                                                                : AppState
                                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtBStreet))
                                                                                                                                                                                                .getText()
                                                                                                                                                                                                .toString()
                                                                                                                                                                                                .trim())
                                                                                                                                                                                        ? true
                                                                                                                                                                                        : AppState
                                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtBCity))
                                                                                                                                                                                                        .getText()
                                                                                                                                                                                                        .toString()
                                                                                                                                                                                                        .trim())
                                                                                                                                                                                                ? true
                                                                                                                                                                                                : AppState
                                                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtBState))
                                                                                                                                                                                                                .getText()
                                                                                                                                                                                                                .toString()
                                                                                                                                                                                                                .trim())
                                                                                                                                                                                                        ? true
                                                                                                                                                                                                        : AppState
                                                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtBPostal_code))
                                                                                                                                                                                                                        .getText()
                                                                                                                                                                                                                        .toString()
                                                                                                                                                                                                                        .trim())
                                                                                                                                                                                                                ? true
                                                                                                                                                                                                                : AppState
                                                                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtBCountry))
                                                                                                                                                                                                                                .getText()
                                                                                                                                                                                                                                .toString()
                                                                                                                                                                                                                                .trim())
                                                                                                                                                                                                                        ? true
                                                                                                                                                                                                                        : AppState
                                                                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtOStreet))
                                                                                                                                                                                                                                        .getText()
                                                                                                                                                                                                                                        .toString()
                                                                                                                                                                                                                                        .trim())
                                                                                                                                                                                                                                ? true
                                                                                                                                                                                                                                : AppState
                                                                                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtOCity))
                                                                                                                                                                                                                                                .getText()
                                                                                                                                                                                                                                                .toString()
                                                                                                                                                                                                                                                .trim())
                                                                                                                                                                                                                                        ? true
                                                                                                                                                                                                                                        : AppState
                                                                                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtOState))
                                                                                                                                                                                                                                                        .getText()
                                                                                                                                                                                                                                                        .toString()
                                                                                                                                                                                                                                                        .trim())
                                                                                                                                                                                                                                                ? true
                                                                                                                                                                                                                                                : AppState
                                                                                                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtOPostal_code))
                                                                                                                                                                                                                                                                .getText()
                                                                                                                                                                                                                                                                .toString()
                                                                                                                                                                                                                                                                .trim())
                                                                                                                                                                                                                                                        ? true
                                                                                                                                                                                                                                                        : AppState
                                                                                                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtOCountry))
                                                                                                                                                                                                                                                                        .getText()
                                                                                                                                                                                                                                                                        .toString()
                                                                                                                                                                                                                                                                        .trim())
                                                                                                                                                                                                                                                                ? true
                                                                                                                                                                                                                                                                : AppState
                                                                                                                                                                                                                                                                        .hasText(((EditText) findViewById(R.id.txtNotes))
                                                                                                                                                                                                                                                                                .getText()
                                                                                                                                                                                                                                                                                .toString()
                                                                                                                                                                                                                                                                                .trim())
                                                                                                                                                                                                                                                                        ? true
                                                                                                                                                                                                                                                                        : AppState
                                                                                                                                                                                                                                                                                .hasText(((EditText) findViewById(R.id.txtweb))
                                                                                                                                                                                                                                                                                        .getText()
                                                                                                                                                                                                                                                                                        .toString()
                                                                                                                                                                                                                                                                                        .trim());
    }

    /**
     * Works in two phases. The first runs only when the contact has a non-blank server id: it
     * compares each stored value with its text box and appends an entry to missingFields for every
     * value that was non-empty and is now blank. The second copies every box, trimmed, into
     * contact. The comparison must run before the setters, because once the setters overwrite the
     * stored values each would already match the form, and no cleared field could be found.
     */
    final void saveFields() {
        // Collect the previously filled fields that the user has cleared
        if (contact.getServerId().trim().length() > 0) {
            // Snapshots the stored phone and address arrays before the second phase overwrites
            // them. The phone indexes match onCreate: 0 fills txtBFax, 1 txtHPhone, 2 txtMPhone, 3
            // txtOPhone and 4 txtBPhone.
            String[] phones = contact.getPhoneNumbers();
            String[] addresses = contact.getAddresses();

            // Every check below follows the same rule. For example, if the contact had the first
            // name "Ana" and the box now holds "  ", trimming gives length 0, so "B:FirstName/"
            // plus '\37' is appended. A box holding only spaces counts as cleared, and a value
            // that was already blank never produces an entry.
            if (contact.getFirstName().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtFName)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:FirstName/" + '\37';
            }
            if (contact.getMiddleName().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtMName)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:MiddleName/" + '\37';
            }
            if (contact.getLastName().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtLName)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:LastName/" + '\37';
            }
            if (contact.getJobTitle().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtJob)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:JobTitle/" + '\37';
            }
            if (contact.getOfficeLocation().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOffice)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:OfficeLocation/" + '\37';
            }
            if (contact.getCompanyName().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtCompany)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:CompanyName/" + '\37';
            }
            if (contact.getEmail1().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtEmail1)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:Email1Address/" + '\37';
            }
            if (contact.getEmail2().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtEmail2)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:Email2Address/" + '\37';
            }
            if (contact.getEmail3().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtEmail3)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:Email3Address/" + '\37';
            }
            // The IM entry uses the "A:" prefix, unlike every other entry appended in this method,
            // which uses "B:".
            if (contact.getImAddress().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtIM)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "A:IMAddress/" + '\37';
            }
            if (contact.getWebpage().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtweb)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:Webpage/" + '\37';
            }
            // The phone checks test the snapshot array by index, against the same boxes onCreate
            // filled from those indexes, so changing either mapping means changing both places.
            if (phones[0].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBFax)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:BusinessFaxNumber/" + '\37';
            }
            if (phones[1].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtHPhone)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:HomeTelephoneNumber/" + '\37';
            }
            if (phones[2].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtMPhone)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:MobileTelephoneNumber/" + '\37';
            }
            if (phones[3].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOPhone)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:Business2TelephoneNumber/" + '\37';
            }
            if (phones[4].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBPhone)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:BusinessTelephoneNumber/" + '\37';
            }
            // The address array is three blocks of five (street, city, state, country, postal code):
            // home at 0 to 4, business at 5 to 9, other at 10 to 14.
            if (addresses[0].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtHStreet)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:HomeAddressStreet/" + '\37';
            }
            if (addresses[1].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtHCity)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:HomeAddressCity/" + '\37';
            }
            if (addresses[2].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtHState)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:HomeAddressState/" + '\37';
            }
            // Within each address block, postal code sits at offset 4 and country at offset 3. The
            // postal code is checked first, so a contact that loses both home values gets
            // "B:HomeAddressPostalCode/" before "B:HomeAddressCountry/" in missingFields. The
            // business block (9 before 8) and the other block (14 before 13) follow the same
            // order.
            if (addresses[4].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtHPostal_code))
                            .getText().toString().trim().length() == 0) {
                missingFields += "B:HomeAddressPostalCode/" + '\37';
            }
            if (addresses[3].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtHCountry)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:HomeAddressCountry/" + '\37';
            }
            if (addresses[5].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBStreet)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:BusinessAddressStreet/" + '\37';
            }
            if (addresses[6].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBCity)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:BusinessAddressCity/" + '\37';
            }
            if (addresses[7].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBState)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:BusinessAddressState/" + '\37';
            }
            // Business postal code is array index 9 and country is index 8, the same offsets 4 and
            // 3 inside the second block of five.
            if (addresses[9].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBPostal_code))
                            .getText().toString().trim().length() == 0) {
                missingFields += "B:BusinessAddressPostalCode/" + '\37';
            }
            if (addresses[8].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtBCountry)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:BusinessAddressCountry/" + '\37';
            }
            if (addresses[10].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOStreet)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:OtherAddressStreet/" + '\37';
            }
            if (addresses[11].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOCity)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:OtherAddressCity/" + '\37';
            }
            if (addresses[12].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOState)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:OtherAddressState/" + '\37';
            }
            if (addresses[14].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOPostal_code))
                            .getText().toString().trim().length() == 0) {
                missingFields += "B:OtherAddressPostalCode/" + '\37';
            }
            if (addresses[13].trim().length() > 0
                    && ((EditText) findViewById(R.id.txtOCountry)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:OtherAddressCountry/" + '\37';
            }
            // The notes box is recorded under the name "Body" when its stored value has been
            // blanked.
            if (contact.getNotes().trim().length() > 0
                    && ((EditText) findViewById(R.id.txtNotes)).getText()
                            .toString().trim().length() == 0) {
                missingFields += "B:Body/" + '\37';
            }
        }

        // The second phase runs for both new and server-backed contacts. Every value is trimmed
        // before storing, so leading and trailing spaces typed in the form are never kept on the
        // contact.
        contact.setFirstName(((EditText) findViewById(R.id.txtFName)).getText().toString()
                .trim());
        contact.setMiddleName(((EditText) findViewById(R.id.txtMName)).getText().toString()
                .trim());
        contact.setLastName(((EditText) findViewById(R.id.txtLName)).getText().toString()
                .trim());
        contact.setJobTitle(((EditText) findViewById(R.id.txtJob)).getText().toString()
                .trim());
        contact.setOfficeLocation(((EditText) findViewById(R.id.txtOffice)).getText().toString()
                .trim());
        contact.setCompanyName(((EditText) findViewById(R.id.txtCompany)).getText()
                .toString().trim());
        // The setter slots 1 to 5 are paired with the same boxes that onCreate fills from
        // phones[0] to phones[4]. For example, the fax box is loaded from phones[0] and written
        // back through slot 1, and the business phone box is loaded from phones[4] and written
        // through slot 5.
        contact.setPhoneNumber(1, ((EditText) findViewById(R.id.txtBFax)).getText()
                .toString().trim());
        contact.setPhoneNumber(2, ((EditText) findViewById(R.id.txtHPhone)).getText()
                .toString().trim());
        contact.setPhoneNumber(3, ((EditText) findViewById(R.id.txtMPhone)).getText()
                .toString().trim());
        contact.setPhoneNumber(4, ((EditText) findViewById(R.id.txtOPhone)).getText()
                .toString().trim());
        contact.setPhoneNumber(5, ((EditText) findViewById(R.id.txtBPhone)).getText()
                .toString().trim());
        contact.setEmail1(((EditText) findViewById(R.id.txtEmail1)).getText().toString()
                .trim());
        contact.setEmail2(((EditText) findViewById(R.id.txtEmail2)).getText().toString()
                .trim());
        contact.setEmail3(((EditText) findViewById(R.id.txtEmail3)).getText().toString()
                .trim());
        contact.setImAddress(((EditText) findViewById(R.id.txtIM)).getText().toString()
                .trim());
        contact.setWebpage(((EditText) findViewById(R.id.txtweb)).getText().toString()
                .trim());
        // setAddress takes street, city, state, country, then postal code, with country before
        // postal code, matching offsets 3 and 4 inside each array block rather than the order of
        // the form. Types 1, 2 and 3 are paired with the home, business and other boxes that
        // onCreate loads from blocks 0 to 4, 5 to 9 and 10 to 14.
        contact.setAddress(1, ((EditText) findViewById(R.id.txtHStreet)).getText()
                .toString().trim(), ((EditText) findViewById(R.id.txtHCity))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtHState))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtHCountry))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtHPostal_code))
                .getText().toString().trim());
        contact.setAddress(2, ((EditText) findViewById(R.id.txtBStreet)).getText()
                .toString().trim(), ((EditText) findViewById(R.id.txtBCity))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtBState))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtBCountry))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtBPostal_code))
                .getText().toString().trim());
        contact.setAddress(3, ((EditText) findViewById(R.id.txtOStreet)).getText()
                .toString().trim(), ((EditText) findViewById(R.id.txtOCity))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtOState))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtOCountry))
                .getText().toString().trim(), ((EditText) findViewById(R.id.txtOPostal_code))
                .getText().toString().trim());
        // The notes box is stored trimmed like the rest; its cleared state was recorded as "Body"
        // in the first phase.
        contact.setNotes(((EditText) findViewById(R.id.txtNotes)).getText().toString()
                .trim());
        contact.setWebpage(((EditText) findViewById(R.id.txtweb)).getText().toString()
                .trim());
    }

    /**
     * Builds and shows a Yes/No alert using the contact_title and discard strings. Yes goes to
     * AddEditContactDeleteListener and No to AddEditContactCancelListener, each built with this
     * activity. show() does not block, so the caller continues at once and the user's choice is
     * handled later inside the chosen listener.
     */
    final void showDiscardDialog() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.contact_title)
                .setMessage(R.string.discard)
                .setPositiveButton("Yes",
                        new AddEditContactDeleteListener(this))
                .setNegativeButton("No", new AddEditContactCancelListener(this))
                .create();
        alert.show();
    }

    /**
     * Android calls this before onResume when another activity returns a result. Clearing
     * EASSync.paused first keeps the onResume that follows a return from PausePinEntry from
     * running the PIN check again. If PolicyManager.deviceWiped is set, the screen receiver is
     * dropped and the activity finishes. Every exception is swallowed, so a failure here leaves
     * the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            EASSync.paused = false;
            if (PolicyManager.deviceWiped) {
                try {
                    // Inside a try because the receiver may already have been unregistered, for
                    // example by the back key, and Android throws when asked to unregister a
                    // receiver it does not hold.
                    unregisterReceiver(screenReceiver);
                } catch (Exception e) {
                    // This should remain empty
                }
                finish();
            } else {
                // Only request code 25 has a case. onResume uses that code to start PausePinEntry,
                // and any other code leads to nothing beyond the paused flag being cleared.
                switch (requestCode) {
                case 25: // pause - Pin
                    if (PolicyManager.deviceWiped) {
                        try {
                            unregisterReceiver(screenReceiver);
                        } catch (Exception e) {
                            // This should remain empty
                        }
                        finish();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears EASSync.paused so the first onResume after creation skips the PIN check that
        // onResume runs only while that flag is set.
        super.onCreate(savedInstanceState);
        EASSync.paused = false;
        context = this;
        // The database is opened here and closed in the finally block below, whether setup
        // succeeds or throws.
        ContactDatabase contactDatabase = new ContactDatabase(context);
        try {
            // Android requires window features to be requested before content is set. Called after
            // setContentView, requestFeature would throw, the catch below would swallow it, and
            // the screen would be left without its layout.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_edit_contact);

            // Each optional field's label and box are looked up together so both can be hidden in
            // one pass when the account type calls for it.
            TextView labelOPhone = (TextView) findViewById(R.id.lblOPhone);
            EditText tbOPhone = (EditText) findViewById(R.id.txtOPhone);
            TextView labelEmail2 = (TextView) findViewById(R.id.lblEmail2);
            EditText tbEmail2 = (EditText) findViewById(R.id.txtEmail2);
            TextView labelEmail3 = (TextView) findViewById(R.id.lblEmail3);
            EditText tbEmail3 = (EditText) findViewById(R.id.txtEmail3);
            TextView labelIM = (TextView) findViewById(R.id.lblIM);
            EditText tbIM = (EditText) findViewById(R.id.txtIM);
            TextView labelWeb = (TextView) findViewById(R.id.lblweb);
            EditText tbWeb = (EditText) findViewById(R.id.txtweb);
            TextView labelOAddress = (TextView) findViewById(R.id.lblOAddress);
            TextView labelOStreet = (TextView) findViewById(R.id.lblOStreet);
            EditText tbOStreet = (EditText) findViewById(R.id.txtOStreet);
            TextView labelOCity = (TextView) findViewById(R.id.lblOCity);
            EditText tbOCity = (EditText) findViewById(R.id.txtOCity);
            TextView labelOState = (TextView) findViewById(R.id.lblOState);
            EditText tbOState = (EditText) findViewById(R.id.txtOState);
            TextView labelOPostal_code = (TextView) findViewById(R.id.lblOPostal_code);
            EditText tbOPostal_code = (EditText) findViewById(R.id.txtOPostal_code);
            TextView labelOCountry = (TextView) findViewById(R.id.lblOCountry);
            EditText tbOCountry = (EditText) findViewById(R.id.txtOCountry);

            // Hide the optional fields for provider type 14
            if (ProviderList.accountType == 14) {
                // GONE rather than INVISIBLE removes the hidden labels and boxes from the layout,
                // so no blank gap remains. The boxes still exist, so onCreate still loads text
                // into them, and hasAnyText and saveFields still read them.
                labelOPhone.setVisibility(View.GONE);
                tbOPhone.setVisibility(View.GONE);
                labelEmail2.setVisibility(View.GONE);
                tbEmail2.setVisibility(View.GONE);
                labelEmail3.setVisibility(View.GONE);
                tbEmail3.setVisibility(View.GONE);
                labelIM.setVisibility(View.GONE);
                tbIM.setVisibility(View.GONE);
                labelWeb.setVisibility(View.GONE);
                tbWeb.setVisibility(View.GONE);
                labelOAddress.setVisibility(View.GONE);
                labelOStreet.setVisibility(View.GONE);
                tbOStreet.setVisibility(View.GONE);
                labelOCity.setVisibility(View.GONE);
                tbOCity.setVisibility(View.GONE);
                labelOState.setVisibility(View.GONE);
                tbOState.setVisibility(View.GONE);
                labelOPostal_code.setVisibility(View.GONE);
                tbOPostal_code.setVisibility(View.GONE);
                labelOCountry.setVisibility(View.GONE);
                tbOCountry.setVisibility(View.GONE);
            }

            // Find out what we're supposed to display - parameters, and make
			// the appropriate changes
            // Check whether an existing contact was passed in
            contactId = getIntent().getIntExtra("ID", -1);
            // An absent "ID" extra yields -1 and leads to the new-contact path. "SEARCH" only
            // matters when an ID is present.
            searchMode = getIntent().getBooleanExtra("SEARCH", false);
            // On the editing path the contact comes from static state in ContactList rather than
            // the database. In search mode an ID outside searchResults throws
            // ArrayIndexOutOfBoundsException. The catch below then prints it, contact stays null
            // and the buttons are never wired.
            if (contactId != -1) {
                editing = true;
                if (!searchMode)
                    contact = ContactList.selectedContact;
                else
                    contact = ContactList.searchResults[contactId];
                // The form is filled out of array order. For example, txtBPhone comes from
                // phones[4] and txtBFax from phones[0], and each postal code comes from offset 4
                // of its block (4, 9, 14) while each country comes from offset 3 (3, 8, 13).
                // saveFields relies on these same pairings.
                String[] phones = contact.getPhoneNumbers();
                String[] addresses = contact.getAddresses();
                // Update fields with the contact details
                ((EditText) findViewById(R.id.txtFName)).setText(contact.getFirstName());
                ((EditText) findViewById(R.id.txtMName)).setText(contact.getMiddleName());
                ((EditText) findViewById(R.id.txtLName)).setText(contact.getLastName());
                ((EditText) findViewById(R.id.txtJob)).setText(contact.getJobTitle());
                ((EditText) findViewById(R.id.txtOffice)).setText(contact.getOfficeLocation());
                ((EditText) findViewById(R.id.txtCompany)).setText(contact.getCompanyName());
                ((EditText) findViewById(R.id.txtBPhone)).setText((phones[4]));
                ((EditText) findViewById(R.id.txtHPhone)).setText((phones[1]));
                ((EditText) findViewById(R.id.txtMPhone)).setText((phones[2]));
                ((EditText) findViewById(R.id.txtOPhone)).setText((phones[3]));
                ((EditText) findViewById(R.id.txtBFax)).setText((phones[0]));
                ((EditText) findViewById(R.id.txtEmail1)).setText(contact.getEmail1());
                ((EditText) findViewById(R.id.txtEmail2)).setText(contact.getEmail2());
                ((EditText) findViewById(R.id.txtEmail3)).setText(contact.getEmail3());
                ((EditText) findViewById(R.id.txtIM)).setText(contact.getImAddress());
                ((EditText) findViewById(R.id.txtBStreet)).setText((addresses[5]));
                ((EditText) findViewById(R.id.txtBCity)).setText((addresses[6]));
                ((EditText) findViewById(R.id.txtBState)).setText((addresses[7]));
                ((EditText) findViewById(R.id.txtBPostal_code)).setText((addresses[9]));
                ((EditText) findViewById(R.id.txtBCountry)).setText((addresses[8]));
                ((EditText) findViewById(R.id.txtHStreet)).setText((addresses[0]));
                ((EditText) findViewById(R.id.txtHCity)).setText((addresses[1]));
                ((EditText) findViewById(R.id.txtHState)).setText((addresses[2]));
                ((EditText) findViewById(R.id.txtHPostal_code)).setText((addresses[4]));
                ((EditText) findViewById(R.id.txtHCountry)).setText((addresses[3]));
                ((EditText) findViewById(R.id.txtOStreet)).setText((addresses[10]));
                ((EditText) findViewById(R.id.txtOCity)).setText((addresses[11]));
                ((EditText) findViewById(R.id.txtOState)).setText((addresses[12]));
                ((EditText) findViewById(R.id.txtOPostal_code)).setText((addresses[14]));
                ((EditText) findViewById(R.id.txtOCountry)).setText((addresses[13]));
                ((EditText) findViewById(R.id.txtNotes)).setText(contact.getNotes());
                ((EditText) findViewById(R.id.txtweb)).setText(contact.getWebpage());
            } else {
                // Create a new contact object
                contact = new Contact();
            }

            // The buttons are wired only after contact has been set, so on the normal path neither
            // listener can run against a null contact. Both listeners are given this activity.
            Button saveButton = (Button) findViewById(R.id.btnCalEditSaveonPhone);
            saveButton.setFocusable(true);
            saveButton.setOnClickListener(new AddEditContactSaveListener(this));
            Button cancelButton = (Button) findViewById(R.id.btnCalEditReset);
            cancelButton
                    .setOnClickListener(new AddEditContactClickListener(this));
        } catch (Exception e) {
            // The exception is printed and swallowed, so the activity stays open with whatever
            // setup finished before the failure.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so the database opened at the start of
            // onCreate is always closed.
            contactDatabase.close();
        }
    }

	/** Activity cleanup code */
    @Override
    protected void onDestroy() {
        // Clears AppState.reminderActive only when isFinishing() was false at the last onPause. A
        // destroy that follows a pause during which the activity was already finishing leaves the
        // flag alone. super.onDestroy runs before the receiver cleanup.
        if (!finishing) {
            AppState.reminderActive = false;
        }
        super.onDestroy();

        try {
            // Wrapped in a try because the back key or the wipe path may already have unregistered
            // the receiver, and a second unregister throws.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            // This should remain empty
        }
    }

	// Back-key handler method
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back drops the screen receiver, shows the discard dialog and returns true, which
        // consumes the key so the platform's default back handling, finishing the activity, does
        // not run. Whether the screen then closes is decided by the dialog's listeners. Every
        // other key goes to the superclass, whose return value is passed through.
        boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                // This should remain empty
            }
            showDiscardDialog();
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

	/** Activity pause event handler. */
    @Override
    protected void onPause() {
        // Records whether the activity is finishing, flags the app as paused for the PIN check in
        // onResume, and stamps the pause time that onResume uses to measure how long the user was
        // away.
        super.onPause();
        finishing = isFinishing();
        EASSync.paused = true; // Flag the app as paused
        // Calendar.getInstance() holds the current time, so pausedAtMillis gets milliseconds since
        // the epoch on the same clock that onResume reads.
        Calendar today = Calendar.getInstance();
        today.setTime(today.getTime());
        pausedAtMillis = today.getTimeInMillis();
    }

	/** Activity resume event handler. */
    @Override
    protected void onResume() {
        // Receivers are registered on every resume. The wipe receiver is undone in onStop, while
        // the screen receiver is undone in onDestroy, on back, or when the wipe path finishes the
        // activity.
        super.onResume();
        registerReceiver(wipeReceiver, new IntentFilter(
                "com.galmeren.eas.remotewipe"));

        // The same receiver instance is registered once for each filter, so it receives both
        // screen-on and screen-off broadcasts.
        IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(screenReceiver, onFilter);
        IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenReceiver, offFilter);

        // Runs only while the static paused flag is set. onPause sets it, and onCreate and
        // onActivityResult clear it, so the check runs on a return from the background but not on
        // first launch or right after PausePinEntry returns. Clearing it at once stops a later
        // resume from repeating the check without a fresh pause.
        if (EASSync.paused) {
            EASSync.paused = false;
            // Check current state <Pin required?> and redirect to the Pin
            // request screen if one is required.
            AccountDatabase accountDatabase = new AccountDatabase(this);

            // Starts as null so that a failure inside getAccounts leaves no cursor to read.
            Cursor account = null;

            try {
                // get useful values
                account = accountDatabase
                        .getAccounts("DB_EAS_ACCOUNT"
                                + HashUtil.currentKeyHash());
                // Only the first row is read. If the query returns no rows, the getString that
                // follows throws, the catch below prints it, and no PIN redirect happens.
                account.moveToFirst();

                String lastLogin = account.getString(account
                        .getColumnIndexOrThrow("LAST_LOGIN"));
                int isRemember = account.getInt(account
                        .getColumnIndexOrThrow("REMEMBER_PIN"));
                int inActiveTime = account.getInt(account
                        .getColumnIndexOrThrow("INACTIVE_TIME"));
                String serverType = account.getString(account
                        .getColumnIndexOrThrow("SERVER_TYPE"));
                // Works out the inactivity timeout in milliseconds. A positive INACTIVE_TIME is
                // minutes when SERVER_TYPE is "2.5" and seconds otherwise. For example, 5 with
                // "2.5" gives 5 * 60 * 1000 = 300000, and 300 with any other type gives 300 * 1000
                // = 300000.
                long inActiveTimeInMillis = 0;
                if (inActiveTime > 0) {
                    if (serverType.equals("2.5")) {
                        inActiveTimeInMillis = (inActiveTime * 60 * 1000);
                    } else {
                        inActiveTimeInMillis = (inActiveTime * 1000);
                    }
                } else {
                    // When INACTIVE_TIME is not positive, a REMEMBER_PIN of 1, 3 or 5 is taken as
                    // minutes, so 3 gives 180000 ms. Any other value leaves the timeout at 0, and
                    // then any elapsed time passes the time tests below.
                    if (isRemember == 1 || isRemember == 3 || isRemember == 5) {
                        inActiveTimeInMillis = (isRemember * 60 * 1000);
                    }
                }
                // All needed values are now in locals, so the cursor is closed before the checks.
                account.close();

                // Calculate the timeSpan and redirect if need be based on the
				// passed time
                Calendar today = Calendar.getInstance();
                // Same clock as onPause. For example, paused at 1000000 and resumed at 1250000
                // gives a timeSpan of 250000 ms, which is under a 300000 ms timeout, so no
                // time-based rule fires.
                long resumedAtMillis = today.getTimeInMillis();
                // If we're within the pin timeout, skip the pin request
                long timeSpan = resumedAtMillis - pausedAtMillis;

				// Pin check section
                if (pinPending) {
                    // Cleared first so this branch applies to one resume only. It redirects when
                    // INACTIVE_TIME is positive and the elapsed time reaches the timeout, or when
                    // INACTIVE_TIME is exactly -1, REMEMBER_PIN is 1, 3 or 5, and the elapsed time
                    // reaches that minute count. The REMEMBER_PIN 0 and 24 rules are not used in
                    // this branch.
                    pinPending = false;
                    if ((inActiveTime > 0 && timeSpan >= inActiveTimeInMillis)
                            || (inActiveTime == -1
                                    && timeSpan >= inActiveTimeInMillis && (isRemember == 1
                                    || isRemember == 3 || isRemember == 5))) {
                        // Redirect to PIN
                        EASSync.pinRequired = true;
                        // These static flags are set before PausePinEntry starts. deviceWipeState
                        // is changed only when it is -1, which becomes 3, and any other value is
                        // kept.
                        if (EASSync.deviceWipeState == -1)
                            EASSync.deviceWipeState = 3;
                        EASSync.devicePasswordExpiration = 1;
                        // Started with request code 25, so the result comes back to the case 25
                        // branch of onActivityResult, which also clears the paused flag before the
                        // next onResume.
                        startActivityForResult(new Intent(AddEditContact.this,
                                PausePinEntry.class), 25);
                    }
                } else {

                    // Any of three rules triggers the PIN screen. REMEMBER_PIN 0 always does.
                    // REMEMBER_PIN 24 does when LAST_LOGIN differs from today's day of the month
                    // as a string, so a stored "14" read on the 15th fails to match "15" and
                    // redirects, while on the 14th no PIN is asked however long the pause was.
                    // REMEMBER_PIN 1, 3 or 5 does when the elapsed time reaches the timeout.
                    // Because a positive INACTIVE_TIME wins above, INACTIVE_TIME 600 on a
                    // non-"2.5" server with REMEMBER_PIN 1 uses 600000 ms, not one minute.
                    if (isRemember == 0
                            || (isRemember == 24 && !lastLogin.equals(String
                                    .valueOf(today.get(Calendar.DAY_OF_MONTH))))
                            || (timeSpan >= inActiveTimeInMillis && (isRemember == 1
                                    || isRemember == 3 || isRemember == 5))) {
                        // Redirect to PIN
                        EASSync.pinRequired = true;
                        if (EASSync.deviceWipeState == -1)
                            EASSync.deviceWipeState = 3;
                        EASSync.devicePasswordExpiration = 1;
                        startActivityForResult(new Intent(AddEditContact.this,
                                PausePinEntry.class), 25);
                    }
                }
            } catch (Exception e) {
                // Errors such as a missing column, which getColumnIndexOrThrow reports with
                // IllegalArgumentException, are printed and skip the redirect, leaving the user on
                // this screen.
                e.printStackTrace();
            } finally {
                // Always closes the account database, whether the checks finished or threw.
                accountDatabase.close();
            }
        }
    }

	/** Activity stop event handler. */
    @Override
    protected void onStop() {
        // Undoes the wipe-receiver registration made in onResume. The try covers the case where it
        // is not registered, since unregistering such a receiver throws.
        super.onStop();
        try {
            unregisterReceiver(wipeReceiver);
        } catch (Exception e) {
            // This should remain empty
        }
    }
}
