/*
 * Carries a document URI together with the Context it came from and an int kind tag, as one
 * immutable value whose three fields are all fixed at construction.
 */
package app.contacts.storage;

import android.content.Context;
import android.net.Uri;

/** A document URI with the context that found it; kind tags what it holds (0: a backup file). */
public final class UriHolder {
    public final int kind;
    public final Context context;
    public final Uri uri;

    public UriHolder(int kind, Context context, Uri uri) {
        this.kind = kind;
        this.context = context;
        this.uri = uri;
    }
}
