// Stands in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks: contacts, their data rows (numbers, e-mails, names), contact photos and phone_lookup, kept
// in an in-memory SQLite database. A test or the start registers it and inserts contacts.
package stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsStandInProvider extends ContentProvider {
    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, DATA = 4, LOOKUP = 5;
    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
    }

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                + " data1, data2, data3, data4, data5, data15, is_super_primary INTEGER DEFAULT 0, account_type TEXT)");
        return true;
    }

    /**
     * contacts, contacts/#, data: the caller's selection and sort run as given (Robolectric's SQLite
     * has the LOCALIZED collation). contacts/#/photo: the photo as data15. phone_lookup/n: the
     * contacts with a number that PhoneNumberUtils.compare matches to n.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return select("contacts", projection, null, selection, args, sort);
            case CONTACT:
                return select("contacts", projection, uri.getLastPathSegment(), selection, args, sort);
            case PHOTO:
                return select("contacts", new String[]{"photo AS data15"}, uri.getPathSegments().get(1), null, null, null);
            case DATA:
                return select("data", projection, null, selection, args, sort);
            // Returns contacts-table rows, not the platform's phone_lookup columns, so a
            // projection naming number or label fails here.
            case LOOKUP:
                ArrayList<String> ids = new ArrayList<>();
                try (Cursor c = db.query("data", new String[]{"contact_id", "data1"}, "mimetype=?", new String[]{PHONE},
                        null, null, "_id")) {
                    while (c.moveToNext()) {
                        if (PhoneNumberUtils.compare(uri.getLastPathSegment(), c.getString(1)) && !ids.contains(c.getString(0))) {
                            ids.add(c.getString(0));
                        }
                    }
                }
                String marks = String.join(",", Collections.nCopies(ids.size(), "?"));
                return db.query("contacts", projection, "_id IN (" + marks + ")", ids.toArray(new String[0]), null, null, sort);
            // Unknown URIs give null here, where the platform's contacts provider throws
            // IllegalArgumentException.
            default:
                return null;
        }
    }

    /** Runs the query on table, limited to row id when it is not null, ahead of the caller's selection. */
    Cursor select(String table, String[] projection, String id, String selection, String[] args, String sort) {
        ArrayList<String> all = new ArrayList<>();
        String where = selection;
        if (id != null) {
            where = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
            all.add(id);
        }
        if (args != null) {
            Collections.addAll(all, args);
        }
        return db.query(table, projection, where, all.toArray(new String[0]), null, null, sort);
    }

    /**
     * contacts: display_name, starred, photo (PNG/JPEG bytes). data: contact_id, mimetype,
     * data1..data5, is_super_primary, account_type; a phone_v2 row sets its contact's
     * has_phone_number. Returns the new row's URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CONTACTS && match != DATA) {
            return null;
        }
        // Inserting into contacts works here, though the platform provider refuses it and builds
        // contacts from raw_contacts rows.
        long id = db.insert(match == DATA ? "data" : "contacts", null, values);
        if (match == DATA && PHONE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE contacts SET has_phone_number=1 WHERE _id=?", new Object[]{values.getAsLong("contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Always null here; the platform provider returns each URI's MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Changes nothing and returns 0, unlike the platform provider, which updates matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /**
     * Deletes nothing and returns 0, unlike the platform provider.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
