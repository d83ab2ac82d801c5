/*
 * One Parcelable.Creator serves several parcelable types, and the type number given at
 * construction chooses what createFromParcel builds and what array newArray allocates. Each case
 * reads fields in the exact order the matching type writes them, so any change to a writer must be
 * mirrored here. Number 0 builds PreferenceBundleState and 1 to 9 build media session support
 * types. Number 10 builds a result receiver that talks either to a local object or to a remote
 * binder. Any other number builds ParcelImpl.
 */
package app.contacts.ui;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.versionedparcelable.ParcelImpl;

import receiver.ParcelableResultReceiver;
import receiver.ResultReceiverInterface;
import receiver.ResultReceiverProxy;

public final class CompatParcelCreator implements Parcelable.Creator {
    /**
     * Both methods switch on this one value, so created objects and their arrays always agree;
     * PreferenceBundleState uses 0.
     */
    public final int type;

    public CompatParcelCreator(int type) {
        this.type = type;
    }

    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 0:
                // The constructor reads the superclass state first and the bundle is read next,
                // the same order PreferenceBundleState.writeToParcel writes them.
                PreferenceBundleState preferenceBundleState = new PreferenceBundleState(parcel);
                preferenceBundleState.bundle = parcel.readBundle();
                return preferenceBundleState;
            case 1:
                return new MediaBrowserCompat.MediaItem(parcel);
            case 2:
                // The framework description is read first and then converted; a null result gives
                // a null compat description.
                Object frameworkDescription = MediaDescription.CREATOR.createFromParcel(parcel);
                MediaDescriptionCompat mediaDescriptionCompat = null;
                if (frameworkDescription != null) {
                    MediaDescription mediaDescription = (MediaDescription) frameworkDescription;
                    String mediaId = mediaDescription.getMediaId();
                    CharSequence title = mediaDescription.getTitle();
                    CharSequence subtitle = mediaDescription.getSubtitle();
                    CharSequence description = mediaDescription.getDescription();
                    Bitmap iconBitmap = mediaDescription.getIconBitmap();
                    Uri iconUri = mediaDescription.getIconUri();
                    Bundle extras = mediaDescription.getExtras();
                    Uri uri;
                    if (extras != null) {
                        // The class loader is set before reading so the stored parcelable can be
                        // unmarshalled from the extras.
                        extras.setClassLoader(android.support.v4.media.session.a_2.class.getClassLoader());
                        uri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                    } else {
                        uri = null;
                    }
                    if (uri != null) {
                        // The flag plus exactly two entries means the extras hold only the URI and
                        // the flag, so no other extras remain and they become null; otherwise both
                        // helper keys are stripped and the rest is kept.
                        if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                            extras = null;
                        } else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI");
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                        }
                    }
                    // On API 23 and later the framework description carries the media URI itself,
                    // which is used when the extras held none.
                    if (uri == null && Build.VERSION.SDK_INT >= 23) {
                        uri = mediaDescription.getMediaUri();
                    }
                    mediaDescriptionCompat = new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, uri);
                    // The framework object is kept alongside the converted fields.
                    mediaDescriptionCompat.frameworkDescription = frameworkDescription;
                }
                return mediaDescriptionCompat;
            case 3:
                return new MediaMetadataCompat(parcel);
            case 4:
                // Reads an int and then a float; this order must match the writer.
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 5:
                return new MediaSessionCompat.QueueItem(parcel);
            case 6:
                MediaSessionCompat.ResultReceiverWrapper resultReceiverWrapper = new MediaSessionCompat.ResultReceiverWrapper();
                // The wrapper only carries the framework ResultReceiver read from the parcel.
                resultReceiverWrapper.resultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                return resultReceiverWrapper;
            case 7:
                // A null class loader makes readParcelable use the default loader.
                return new MediaSessionCompat.Token(parcel.readParcelable((ClassLoader) null));
            case 8:
                ParcelableVolumeInfo parcelableVolumeInfo = new ParcelableVolumeInfo();
                // Five ints in this fixed order; reordering them breaks compatibility with the
                // writer.
                parcelableVolumeInfo.volumeType = parcel.readInt();
                parcelableVolumeInfo.controlType = parcel.readInt();
                parcelableVolumeInfo.maxVolume = parcel.readInt();
                parcelableVolumeInfo.currentVolume = parcel.readInt();
                parcelableVolumeInfo.audioStream = parcel.readInt();
                return parcelableVolumeInfo;
            case 9:
                return new PlaybackStateCompat(parcel);
            case 10:
                ParcelableResultReceiver parcelableResultReceiver = new ParcelableResultReceiver();
                IBinder readStrongBinder = parcel.readStrongBinder();
                ResultReceiverInterface resultReceiverInterface = null;
                if (readStrongBinder != null) {
                    // When the binder lives in this process and exposes the interface, the local
                    // object is used directly; otherwise calls go through a proxy that holds the
                    // remote binder. A null binder leaves the callback null.
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
                    if (queryLocalInterface == null || !(queryLocalInterface instanceof ResultReceiverInterface)) {
                        ResultReceiverProxy resultReceiverProxy = new ResultReceiverProxy();
                        resultReceiverInterface = resultReceiverProxy;
                        resultReceiverProxy.remote = readStrongBinder;
                    } else {
                        resultReceiverInterface = (ResultReceiverInterface) queryLocalInterface;
                    }
                }
                parcelableResultReceiver.callback = resultReceiverInterface;
                return parcelableResultReceiver;
            default:
                // Any unlisted type number, including a negative one, lands here.
                return new ParcelImpl(parcel);
        }
    }

    public final Object[] newArray(int i) {
        // Must list the same numbers as createFromParcel.
        switch (type) {
            case 0:
                return new PreferenceBundleState[i];
            case 1:
                return new MediaBrowserCompat.MediaItem[i];
            case 2:
                return new MediaDescriptionCompat[i];
            case 3:
                return new MediaMetadataCompat[i];
            case 4:
                return new RatingCompat[i];
            case 5:
                return new MediaSessionCompat.QueueItem[i];
            case 6:
                return new MediaSessionCompat.ResultReceiverWrapper[i];
            case 7:
                return new MediaSessionCompat.Token[i];
            case 8:
                return new ParcelableVolumeInfo[i];
            case 9:
                return new PlaybackStateCompat[i];
            case 10:
                return new ParcelableResultReceiver[i];
            default:
                return new ParcelImpl[i];
        }
    }
}
