/* Stand-in for Google Play Billing's PendingPurchasesParams (one-time products enabled); not rebuilt here. */
package billing;

public class PendingPurchaseOptions {
    public PendingPurchaseOptions() {
    }
}
