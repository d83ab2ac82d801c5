// Stand-in for Google Play Billing's log-entry builder (kept under this name by the app's callers).
package android.support.v4.media.session;

import billing.BillingResponse;

public final class a_2 {
    /** A log entry for a failed operation: reason, operation and the response code. */
    public static String k(int reason, int operation, BillingResponse response) {
        return "reason " + reason + ", operation " + operation + ", code " + response.responseCode;
    }
}
