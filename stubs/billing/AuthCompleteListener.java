/* Stand-in for Google Play Billing's BillingFlowParams.ProductDetailsParams (not rebuilt here). */
package billing;

import productparams.ProductParamsBuilder;

public class AuthCompleteListener {
    public final ProductInfo productDetails;
    public final String offerToken;

    public AuthCompleteListener(ProductParamsBuilder builder) {
        this.productDetails = builder.productDetails;
        this.offerToken = builder.offerToken;
    }
}
