// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the form loader: c holds the form configuration (none here, so no form can be built).
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.atomic.AtomicReference;

public final class n_2 {
    public final h3_2 a = h3_2.a(new E2_2(0, new c_2()));
    public final AtomicReference<o_2> c = new AtomicReference<o_2>();
}
