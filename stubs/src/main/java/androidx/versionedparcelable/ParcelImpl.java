// Stand-in for androidx's ParcelImpl: keeps nothing from its parcel.
package androidx.versionedparcelable;

import android.os.Parcel;

public final class ParcelImpl {
    /**
     * Reads nothing in this stub; androidx's ParcelImpl reads its VersionedParcelable from the
     * parcel.
     */
    public ParcelImpl(Parcel parcel) {
    }
}
