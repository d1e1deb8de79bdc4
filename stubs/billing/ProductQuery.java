/* Stand-in for Google Play Billing's QueryProductDetailsParams.Product (not rebuilt here). */
package billing;

import productquery.ProductIdBuilder;

public class ProductQuery {
    public final String productId;
    public final String productType;

    public ProductQuery(ProductIdBuilder builder) {
        this.productId = builder.productId;
        // Always inapp, unlike the library, where the type is set on the builder.
        this.productType = "inapp";
    }
}
