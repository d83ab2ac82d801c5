// Stand-in for Google Play Billing's purchases listener (the stand-in never calls it).
package g;

import billing.BillingResponse;

import java.util.List;

public interface i_2 {
    void c(BillingResponse result, List purchases);
}
