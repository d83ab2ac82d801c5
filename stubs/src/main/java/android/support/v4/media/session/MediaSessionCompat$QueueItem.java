// Stand-in for the support library's MediaSessionCompat.QueueItem: keeps nothing from its parcel.
package android.support.v4.media.session;

import android.os.Parcel;

public final class MediaSessionCompat$QueueItem {
    public MediaSessionCompat$QueueItem(Parcel parcel) {
    }
}
