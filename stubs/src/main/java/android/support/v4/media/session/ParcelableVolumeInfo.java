// Stand-in for the support library's ParcelableVolumeInfo: five volume values.
package android.support.v4.media.session;

public final class ParcelableVolumeInfo {
    public int volumeType, audioStream, controlType, maxVolume, currentVolume;
}
