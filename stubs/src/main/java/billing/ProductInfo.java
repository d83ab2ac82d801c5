// Stand-in for Google Play Billing's product details (the stand-in never produces any).
package billing;

import org.json.JSONObject;

public final class ProductInfo {
    public String productId, productType, detailsToken = "", serializedDocId;
    public JSONObject json = new JSONObject();
    public Offer oneTimeOffer;

    public Offer getOneTimeOffer() {
        return oneTimeOffer;
    }

    /** A one-time purchase offer. */
    public static final class Offer {
        public String offerToken;
    }
}
