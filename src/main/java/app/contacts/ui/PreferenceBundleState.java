/*
 * Preference saved state that carries one extra Bundle after the superclass state. writeToParcel
 * appends it, and the shared creator with type 0 reads it back in the same order.
 */
package app.contacts.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class PreferenceBundleState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<PreferenceBundleState> CREATOR = new CompatParcelCreator(0);
    public Bundle bundle;

    public PreferenceBundleState(Parcel parcel) {
        super(parcel);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeBundle(this.bundle);
    }

    /**
     * Used when saving; bundle stays null until it is assigned.
     */
    public PreferenceBundleState(Parcelable parcelable) {
        super(parcelable);
    }
}
