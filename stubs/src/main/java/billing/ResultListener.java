// Stand-in for a Google Play Billing result listener.
package billing;

public interface ResultListener {
    void onResult(BillingResponse result);
}
