// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the SDK's lazy provider: a(source) wraps a source, c() returns its value once made.
package com.google.android.gms.internal.consent_sdk;

public final class h3_2 {

    public interface Source {
        Object c();
    }

    private final Source source;
    private Object value;

    private h3_2(Source source) {
        this.source = source;
    }

    public static h3_2 a(Source source) {
        return new h3_2(source);
    }

    public synchronized Object c() {
        if (value == null) {
            value = source.c();
        }
        return value;
    }
}
