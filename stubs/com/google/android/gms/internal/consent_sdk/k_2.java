// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the consent form: a(success, failure) shows it; with no form to show it reports
// a dismissal without error.
package com.google.android.gms.internal.consent_sdk;

public final class k_2 {
    public boolean n;

    public void a(m_2 success, E2_2 failure) {
        if (success != null && success.b instanceof L4.c_2) {
            ((L4.c_2) success.b).a(null);
        }
    }
}
