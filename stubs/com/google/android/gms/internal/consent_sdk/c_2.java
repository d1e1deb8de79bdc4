// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the form factory (a = the component graph).
package com.google.android.gms.internal.consent_sdk;

public final class c_2 {
    public b_2 a;
}
