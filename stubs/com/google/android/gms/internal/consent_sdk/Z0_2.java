// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the ConsentInformation implementation: a = store, b = component, c = lock,
// d = request log, e = "update requested".
package com.google.android.gms.internal.consent_sdk;

public final class Z0_2 implements L4.a_2 {
    public final g_2 a;
    public final b_2 b;
    public final Object c = new Object();
    public final A_2 d = new A_2();
    public boolean e;

    Z0_2(b_2 component, g_2 store) {
        this.b = component;
        this.a = store;
    }
}
