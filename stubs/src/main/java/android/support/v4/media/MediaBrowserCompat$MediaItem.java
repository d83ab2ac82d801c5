// Stand-in for the support library's MediaBrowserCompat.MediaItem: keeps nothing from its parcel.
package android.support.v4.media;

import android.os.Parcel;

public final class MediaBrowserCompat$MediaItem {
    public MediaBrowserCompat$MediaItem(Parcel parcel) {
    }
}
