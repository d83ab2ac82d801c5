// Stand-in for the immutable list bundled with Google Play Billing.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;

public final class O0 extends ArrayList<Object> {
    /** A copy of the given elements. */
    public static O0 k(Collection<?> elements) {
        O0 list = new O0();
        list.addAll(elements);
        return list;
    }
}
