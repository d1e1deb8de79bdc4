// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the SDK's merged provider/listener: kind 0 yields the value it holds, kind 8 yields the
// value of the provider set in b, kind 3 hands a form error to the dismiss listener it holds.
package com.google.android.gms.internal.consent_sdk;

public final class E2_2 implements h3_2.Source {
    public final int a;
    public Object b;
    private final Object value;

    public E2_2(int kind, Object value) {
        this.a = kind;
        this.value = value;
    }

    public E2_2(int kind) {
        this(kind, null);
    }

    @Override
    public Object c() {
        if (a == 8) {
            return b == null ? null : ((h3_2) b).c();
        }
        return value;
    }

    public void e(L4.b_2 formError) {
        if (value instanceof L4.c_2) {
            ((L4.c_2) value).a(formError);
        }
    }
}
