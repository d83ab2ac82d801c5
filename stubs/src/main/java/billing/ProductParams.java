// Stand-in for Google Play Billing's per-product flow parameters.
package billing;

import common.UriHolder;

public final class ProductParams {
    public final ProductInfo product;
    public final String offerToken;

    /** Takes the product from builder.first and the offer token from builder.second. */
    public ProductParams(UriHolder builder) {
        this.product = (ProductInfo) builder.first;
        this.offerToken = (String) builder.second;
    }
}
