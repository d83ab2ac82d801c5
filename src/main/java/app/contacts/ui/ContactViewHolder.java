/*
 * Plain holder with no behavior; its contactId is a long, while ContactEntry stores contact ids as
 * int.
 */
package app.contacts.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one contact row. */
public final class ContactViewHolder {
    public ImageView photo;
    public TextView name;
    public CheckBox checkBox;
    public long contactId;
}
