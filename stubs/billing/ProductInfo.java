/* Stand-in for Google Play Billing's ProductDetails (not rebuilt here), read from its JSON. */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invalid JSON throws; without oneTimePurchaseOfferDetails, getOffer returns null.
 */
public class ProductInfo {
    public final JSONObject json;
    public final String productId;
    public final String productType;
    private final OneTimeOffer offer;

    public ProductInfo(String jsonString) throws JSONException {
        this.json = new JSONObject(jsonString);
        this.productId = json.optString("productId");
        this.productType = json.optString("type");
        JSONObject offerJson = json.optJSONObject("oneTimePurchaseOfferDetails");
        this.offer = offerJson != null ? new OneTimeOffer(offerJson) : null;
    }

    /** getOneTimePurchaseOfferDetails */
    public OneTimeOffer getOffer() {
        return offer;
    }
}
