/*
 * Stand-in for Google Play Billing's BillingResult (not rebuilt here): the response code and debug
 * message of one billing call. Codes as Play Billing numbers them: 0 OK, 1 user cancelled,
 * 3 billing unavailable, 6 error, 8 item not owned, -1 service disconnected.
 */
package billing;

public class EmojiSpec {
    public final int responseCode;
    public final String debugMessage;

    public EmojiSpec(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }
}
