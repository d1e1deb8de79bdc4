// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the SDK's internal error; a() turns it into a form error.
package com.google.android.gms.internal.consent_sdk;

public final class o0_2 extends Exception {
    private final int code;

    public o0_2(int code, String message) {
        super(message);
        this.code = code;
    }

    public L4.b_2 a() {
        return new L4.b_2(code, getMessage());
    }
}
