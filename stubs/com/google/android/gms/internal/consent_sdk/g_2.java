// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the consent store (b = its SharedPreferences).
package com.google.android.gms.internal.consent_sdk;

import android.content.SharedPreferences;

public final class g_2 {
    public final SharedPreferences b;

    g_2(SharedPreferences prefs) {
        this.b = prefs;
    }
}
