// Stand-in for the support library's MediaSessionCompat: its parcelable parts. QueueItem keeps
// nothing from its parcel, ResultReceiverWrapper holds a ResultReceiver and Token the framework token.
package android.support.v4.media.session;

import android.os.Parcel;
import android.os.ResultReceiver;

public final class MediaSessionCompat {
    public static final class QueueItem {
        /**
         * Reads nothing in this stub; the support library's QueueItem reads its description and
         * queue id from the parcel.
         */
        public QueueItem(Parcel parcel) {
        }
    }

    public static final class ResultReceiverWrapper {
        public ResultReceiver resultReceiver;
    }

    public static final class Token {
        public final Object token;

        public Token(Object token) {
            this.token = token;
        }
    }
}
