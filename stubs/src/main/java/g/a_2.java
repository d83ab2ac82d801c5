// Stand-in for Google Play Billing's acknowledge listener.
package g;

import billing.BillingResponse;

public interface a_2 {
    void b(BillingResponse result);
}
