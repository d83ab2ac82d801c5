package app.contacts.ui;

import android.content.ContentUris;
import android.provider.ContactsContract;
import android.view.View;

/** Long-pressing a row opens the system quick contact card. */
public final class ContactLongClickListener implements View.OnLongClickListener {
    public final ContactAdapter adapter;

    public ContactLongClickListener(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean onLongClick(View view) {
        // The tag holds the adapter position of the row.
        int intValue = ((Integer) view.getTag()).intValue();
        ContactAdapter contactAdapter = this.adapter;
        ContactEntry contactEntry = (ContactEntry) contactAdapter.getItem(intValue);
        if (contactEntry == null) {
            return false;
        }
        int i2 = contactEntry.contactId;
        // -1 means no contact id. Nothing opens, but the long press is still consumed.
        if (i2 != -1) {
            // Mode 1 is QuickContact.MODE_SMALL.
            ContactsContract.QuickContact.showQuickContact(contactAdapter.context, view, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, (long) i2), 1, (String[]) null);
        }
        return true;
    }
}
