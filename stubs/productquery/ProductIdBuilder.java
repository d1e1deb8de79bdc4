/* Stand-in for Google Play Billing's QueryProductDetailsParams.Product.Builder (not rebuilt here). */
package productquery;

public class ProductIdBuilder {
    public String productId;

    public ProductIdBuilder() {
    }
}
