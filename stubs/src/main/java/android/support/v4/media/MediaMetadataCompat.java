// Stand-in for the support library's MediaMetadataCompat: keeps nothing from its parcel.
package android.support.v4.media;

import android.os.Parcel;

public final class MediaMetadataCompat {
    /**
     * Reads nothing from the parcel in this stub; the support library's constructor reads the
     * metadata bundle from it.
     */
    public MediaMetadataCompat(Parcel parcel) {
    }
}
