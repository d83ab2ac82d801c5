// Stand-in for Google Play Billing's product details query parameters.
package g;

import com.google.android.gms.internal.play_billing.O0;

public final class j_2 {
    /** The products queried. */
    public O0 a;
}
