// Stand-in for the support library's MediaSessionCompat.ResultReceiverWrapper: holds a ResultReceiver.
package android.support.v4.media.session;

import android.os.ResultReceiver;

public final class MediaSessionCompat$ResultReceiverWrapper {
    public ResultReceiver a;
}
