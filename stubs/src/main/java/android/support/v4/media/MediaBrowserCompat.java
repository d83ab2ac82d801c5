// Stand-in for the support library's MediaBrowserCompat: its MediaItem keeps nothing from its parcel.
package android.support.v4.media;

import android.os.Parcel;

public final class MediaBrowserCompat {
    public static final class MediaItem {
        /**
         * Reads nothing from the parcel in this stub; the support library's MediaItem reads its
         * flags and description from it.
         */
        public MediaItem(Parcel parcel) {
        }
    }
}
