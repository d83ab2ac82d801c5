// Stand-in for Google Play Billing's pair builder and event logger.
package common;

import android.util.Log;

/** Holds a pair (first, second); also logs billing events. */
public final class UriHolder {
    public Object first, second;

    public void log(Object entry) {
        Log.i("BillingClient", String.valueOf(entry));
    }
}
