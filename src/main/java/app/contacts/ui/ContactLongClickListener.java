/*
 * Resolves the pressed row through the adapter using the Integer position in the view tag, then
 * builds a Contacts content URI from the entry's contact id, with the pressed view as the anchor.
 */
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
        int position = (Integer) view.getTag();
        ContactAdapter contactAdapter = this.adapter;
        ContactEntry contactEntry = (ContactEntry) contactAdapter.getItem(position);
        // No entry means the press is not consumed and stays available to other handlers.
        if (contactEntry == null) {
            return false;
        }
        int contactId = contactEntry.contactId;
        // An id of -1 opens nothing but still consumes the press.
        if (contactId != -1) {
            ContactsContract.QuickContact.showQuickContact(contactAdapter.context, view, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.QuickContact.MODE_SMALL, null);
        }
        return true;
    }
}
