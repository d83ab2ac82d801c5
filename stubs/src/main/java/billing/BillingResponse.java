// Stand-in for Google Play Billing's result: a response code and its message.
package billing;

public final class BillingResponse {
    public int responseCode;
    public String debugMessage = "";

    public static BillingResponse newBuilder() {
        return new BillingResponse();
    }

    public BillingResponse build() {
        return this;
    }
}
