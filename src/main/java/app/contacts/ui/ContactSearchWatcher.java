/*
 * Each edit reruns the contacts query with the new text and swaps the resulting cursor into the
 * adapter, closing the previous one. It then reloads the adapter's items and scrolls to the first
 * result. Only contacts that have a phone number are listed, sorted by display name.
 */
package app.contacts.ui;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;

import com.meltara.recentcontactswidget.ContactPicker;

/** Filter the cursor as the user edits the contacts search box. */
public final class ContactSearchWatcher implements TextWatcher {
    public final ContactPicker picker;

    public ContactSearchWatcher(ContactPicker picker) {
        this.picker = picker;
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        ContactPicker contactPicker = this.picker;
        if (text != null) {
            contactPicker.searchText = text;
        }
        // Empty text keeps searchText non-null, so the pattern becomes "%%" and matches every
        // name.
        if (contactPicker.searchText == null) {
            contactPicker.searchText = "";
        }
        // The search text is bound as an argument so quotes in it cannot break the query.
        Cursor query = contactPicker.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, "display_name LIKE ? AND has_phone_number=1", new String[]{"%" + contactPicker.searchText.replace(" ", "%") + "%"}, "display_name COLLATE LOCALIZED ASC");
        // The pattern turns spaces into wildcards, so "jo sm" becomes "%jo%sm%" and matches "John
        // Smith"; the picker also keeps the new cursor.
        contactPicker.contactsCursor = query;
        ContactAdapter contactAdapter = contactPicker.adapter;
        // The adapter is invalidated before its old cursor is closed, and the new cursor is
        // installed only after that.
        contactAdapter.notifyDataSetInvalidated();
        Cursor oldCursor = contactAdapter.cursor;
        if (oldCursor != null) {
            oldCursor.close();
        }
        contactAdapter.cursor = query;
        // A null query result leaves the adapter with no cursor and skips reloading.
        if (query != null) {
            contactAdapter.loadItems();
            contactAdapter.notifyDataSetChanged();
        }
        if (query != null && query.getCount() > 0) {
            contactPicker.contactsList.setSelection(0);
        }
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
