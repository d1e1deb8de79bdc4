/* Stand-in for Google Play Billing's BillingFlowParams.SubscriptionUpdateParams (not rebuilt here). */
package billing;

public class UpgradeParams {
    public final int replacementMode;

    public UpgradeParams(int replacementMode) {
        this.replacementMode = replacementMode;
    }
}
