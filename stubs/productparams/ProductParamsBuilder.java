/* Stand-in for Google Play Billing's BillingFlowParams.ProductDetailsParams.Builder (not rebuilt here). */
package productparams;

import billing.ProductInfo;

public class ProductParamsBuilder {
    public ProductInfo productDetails;
    public String offerToken;

    public ProductParamsBuilder() {
    }
}
