// Stand-in for the support library's PlaybackStateCompat: keeps nothing from its parcel.
package android.support.v4.media.session;

import android.os.Parcel;

public final class PlaybackStateCompat {
    /**
     * Reads nothing in this stub; the support library reads state, position, speed, actions and
     * more from the parcel.
     */
    public PlaybackStateCompat(Parcel parcel) {
    }
}
