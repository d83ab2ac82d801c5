/*
 * The background step fetches the contact photo through WidgetUtils or, failing that, draws a
 * letter bitmap in a color chosen from the contact id. Either bitmap then gets the widget's shape,
 * and the UI-thread step puts the result on the row's image. The view is held weakly and matched
 * by its tag, so a recycled row never receives another contact's photo.
 */
package app.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** Loads a contact photo, or a colored placeholder, off the UI thread. */
public final class ContactPhotoTask extends AsyncTask {
    public final ContactAdapter adapter;
    /**
     * A weak reference lets the row's view be collected while the task still runs.
     */
    public final WeakReference photoRef;
    /**
     * Captured at construction, so the view must already carry its tag.
     */
    public final String tag;

    public ContactPhotoTask(ContactAdapter contactAdapter, ImageView imageView) {
        this.adapter = contactAdapter;
        this.photoRef = new WeakReference(imageView);
        this.tag = imageView.getTag().toString();
    }

    public final Object doInBackground(Object[] objArr) {
        Bitmap bitmap;
        // Only the first entry is used, so execute must be given at least one.
        ContactEntry[] entries = (ContactEntry[]) objArr;
        ContactAdapter contactAdapter = this.adapter;
        Bitmap contactPhoto = WidgetUtils.getContactPhoto(contactAdapter.context, entries[0].contactId);
        if (contactPhoto == null) {
            WidgetData widgetData = contactAdapter.widgetData;
            int contactId = entries[0].contactId;
            Context context = contactAdapter.context;
            // An opaque gray is used when the contact id is negative.
            int color = 0xFF808080;
            if (contactId >= 0) {
                // The id's last decimal digit picks a palette color; contact 23 uses index 3.
                int colorIndex = contactId % 10;
                if (colorIndex >= 11) {
                    colorIndex = 0;
                }
                color = context.getResources().getColor(WidgetData.COLORS[colorIndex]);
            }
            ContactEntry contactEntry = entries[0];
            bitmap = widgetData.createLetterBitmap(color, WidgetUtils.stripPrefix(contactEntry.name, WidgetUtils.getContactName(context, contactEntry.contactId)), contactAdapter.widgetData.iconSize);
        } else {
            bitmap = contactPhoto;
        }
        WidgetData widgetData2 = contactAdapter.widgetData;
        // Photos and placeholders both get the widget's shape.
        return widgetData2.applyShape(bitmap, widgetData2.shape, true);
    }

    public final void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        Reference reference = this.photoRef;
        if (reference != null) {
            ImageView imageView = (ImageView) reference.get();
            // A tag that changed since construction means the row now shows another contact, so
            // the result is dropped.
            if (imageView != null && imageView.getTag().toString().equals(this.tag)) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                // A null bitmap from the shaping step falls back to the adapter's default photo.
                imageView.setImageBitmap(this.adapter.defaultPhoto);
            }
        }
    }
}
