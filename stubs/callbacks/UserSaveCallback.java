/*
 * Stand-in for Play Billing's queryPurchasesAsync timeout runnable (kind 28 of a merged lambda; not
 * rebuilt here): tells the listener the query timed out, with an empty list.
 */
package callbacks;

import billing.EmojiSpec;
import billing.PurchasesQueryListener;
import billing.ViewUpdater;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

public class UserSaveCallback implements Runnable {
    private final int kind;
    private final Object client;
    private final Object listener;

    public UserSaveCallback(int kind, Object client, Object listener) {
        this.kind = kind;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Every other kind does nothing here, unlike the library's merged runnable, which handles
        // each kind.
        if (kind == 28) {
            EmojiSpec timeout = new EmojiSpec(-3, "Timeout communicating with service.");
            ((ViewUpdater) client).logFailure(24, 9, timeout);
            ((PurchasesQueryListener) listener).onQueryPurchasesResponse(timeout, new ArrayList<Purchase>());
        }
    }
}
