/*
 * Backs the contact picker's list: the cursor's rows are copied once into items, and getView binds
 * one of them to a recycled row. Each row keeps its views in a ContactViewHolder under a keyed tag
 * and carries its position as the plain tag for selectListener. Each bind starts with the default
 * photo while ContactPhotoTask fetches the real one. Ticks live only in selectedIds, so they
 * survive row reuse and are applied again on every bind.
 */
package app.contacts.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.meltara.recentcontactswidget.ContactPicker;
import com.meltara.recentcontactswidget.R;

import java.util.ArrayList;

/** The picker's contact list: one row (photo, name, check box) per contact of the cursor. */
public final class ContactAdapter extends BaseAdapter {
    public final ContactPicker context;
    public final ContentResolver resolver;
    /**
     * Not final: after replacing it, run loadItems again, because items is only a copy of the
     * rows.
     */
    public Cursor cursor;
    /**
     * Read only when a row is first inflated, so a change reaches newly inflated rows only.
     */
    public boolean darkTheme;
    public WidgetData widgetData;
    /** Set on each row, whose tag is its position. */
    public View.OnClickListener selectListener;
    /** Ids (decimal strings) of the contacts ticked in the list; the add button returns them. */
    public final ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Decoded once here and shared by every row while that row's own photo loads.
     */
    public final Bitmap defaultPhoto;
    /** The cursor's rows, read by loadItems(). */
    public final ArrayList<ContactEntry> items = new ArrayList<>();

    /** A tap on a row's check box toggles its contact (the box's tag) in selectedIds. */
    public final View.OnClickListener checkListener = view -> {
        ContactEntry entry = (ContactEntry) view.getTag();
        String id = Integer.toString(entry.contactId);
        // remove reports whether the id was there, so one call both tests and untoggles, and an
        // absent id is added. For example, a first tap on contact 42 adds "42" and a second tap
        // removes it.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        ((CheckBox) view).setChecked(isChecked(entry));
    };

    public ContactAdapter(ContactPicker context, Cursor cursor) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.cursor = cursor;
        this.defaultPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
        // With a null cursor, items stays empty and getCount is 0; loadItems would fail on the
        // null cursor.
        if (cursor != null) {
            loadItems();
        }
    }

    /** Reads the cursor's rows (_id, display_name) into items. */
    public void loadItems() {
        items.clear();
        // Rewinds to before the first row so that a cursor already read or moved is read again
        // from the start; the clear above keeps a reload from doubling the list.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ContactEntry entry = new ContactEntry();
            entry.contactId = WidgetUtils.getIntColumn(cursor, "_id");
            entry.name = WidgetUtils.getStringColumn(cursor, "display_name");
            items.add(entry);
        }
    }

    /** Ticked in this list: what the add button returns. */
    public boolean isChecked(ContactEntry entry) {
        // Ids are compared as decimal strings, the same form that checkListener stores.
        return selectedIds.contains(Integer.toString(entry.contactId));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The contact id, widened to long, so the list's item ids follow the contacts rather than
        // their positions.
        return items.get(position).contactId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ContactViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            // The background and the listeners are set only on inflation; reused rows keep them.
            row.setBackgroundResource(darkTheme ? R.drawable.item_button_dark : R.drawable.item_button_light);
            holder = new ContactViewHolder();
            holder.photo = row.findViewById(R.id.contactphoto);
            holder.name = row.findViewById(R.id.contactname);
            holder.checkBox = row.findViewById(R.id.contactcheck);
            holder.checkBox.setOnClickListener(checkListener);
            row.setOnClickListener(selectListener);
            // Each new row gets its own long-click listener, which holds this adapter.
            row.setOnLongClickListener(new ContactLongClickListener(this));
            // The plain tag is the position, so the holder goes under a keyed tag.
            row.setTag(R.id.contactrow, holder);
        } else {
            holder = (ContactViewHolder) row.getTag(R.id.contactrow);
        }
        ContactEntry entry = items.get(position);
        // Reset on every bind, because a reused row may now stand at another position.
        row.setTag(position);
        holder.contactId = entry.contactId;
        holder.name.setText(entry.name);
        holder.checkBox.setTag(entry);
        // Set from selectedIds on every bind, because a reused box may still show another
        // contact's tick.
        holder.checkBox.setChecked(isChecked(entry));
        // The photo's tag names the contact, so a late photo for a reused row is dropped.
        holder.photo.setTag(entry.contactId);
        holder.photo.setImageBitmap(defaultPhoto);
        // The array is passed as the params array itself: doInBackground casts it to ContactEntry[].
        new ContactPhotoTask(this, holder.photo).execute((Object[]) new ContactEntry[]{entry});
        return row;
    }
}
