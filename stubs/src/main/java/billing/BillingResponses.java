// Stand-in for Google Play Billing's fixed results, by the codes of its public API.
package billing;

public final class BillingResponses {
    /**
     * Every result here keeps an empty debugMessage, while Play Billing's fixed results carry a
     * message.
     */
    public static final BillingResponse ok = of(0), billingUnavailable = of(3), notReady = of(-1),
            timedOut = of(-3), subscriptionsUnsupported = of(-2), extraParamsUnsupported = of(-2),
            multiItemUnsupported = of(-2), productDetailsUnsupported = of(-2), offerTokensUnsupported = of(-2);

    static BillingResponse of(int code) {
        BillingResponse response = BillingResponse.newBuilder();
        response.responseCode = code;
        return response.build();
    }
}
