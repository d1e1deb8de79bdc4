/* Stand-in for Google Play Billing's ProductDetailsResponseListener (not rebuilt here). */
package billing;

public interface JobCallback {
    void onProductDetailsResponse(EmojiSpec billingResult, ProductListResult productDetailsResult);
}
