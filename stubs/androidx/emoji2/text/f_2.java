/*
 * Stand-in for Google Play Billing's BillingClient.Builder (filed under this name by the code; not
 * rebuilt here): a = pending purchases params, c = purchases-updated listener, a() = whether the
 * alternative-billing client variant is wanted (never, in this stand-in).
 */
package androidx.emoji2.text;

import android.content.Context;

public class f_2 {
    public final Context context;
    public Object a;
    public Object c;

    public f_2(Context context) {
        this.context = context;
    }

    public boolean a() {
        return false;
    }
}
