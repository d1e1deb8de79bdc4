/* Stand-in for Play Billing's internal empty immutable list (not rebuilt here): e is the shared empty list. */
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;

public class v_2<E> extends r_2<E> {
    public static final v_2 e = new v_2(new ArrayList());

    v_2(ArrayList<E> items) {
        super(items);
    }
}
