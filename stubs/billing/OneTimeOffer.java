/* Stand-in for Google Play Billing's ProductDetails.OneTimePurchaseOfferDetails (not rebuilt here). */
package billing;

import org.json.JSONObject;

/**
 * Absent keys give empty strings, zero price, null token.
 */
public class OneTimeOffer {
    public final String formattedPrice;
    public final long priceAmountMicros;
    public final String priceCurrencyCode;
    public final String offerToken;

    public OneTimeOffer(JSONObject json) {
        this.formattedPrice = json.optString("formattedPrice");
        this.priceAmountMicros = json.optLong("priceAmountMicros");
        this.priceCurrencyCode = json.optString("priceCurrencyCode");
        this.offerToken = json.optString("offerIdToken", null);
    }
}
