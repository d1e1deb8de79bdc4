/* Stand-in for Google Play Billing's BillingClientStateListener (not rebuilt here). */
package billing;

public interface DialogActionListener {
    void onBillingSetupFinished(EmojiSpec billingResult);

    void onBillingServiceDisconnected();
}
