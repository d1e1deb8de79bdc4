/* Stand-in for Google Play Billing's QueryProductDetailsResult (not rebuilt here). */
package billing;

import java.util.List;

public class ProductListResult {
    public final List<ProductInfo> productList;

    public ProductListResult(List<ProductInfo> productList) {
        this.productList = productList;
    }
}
