// Stand-in for Google Play Billing's connection listener.
package billing;

public interface BillingStateListener {
    void onBillingResult(BillingResponse result);

    void onServiceDisconnected();
}
