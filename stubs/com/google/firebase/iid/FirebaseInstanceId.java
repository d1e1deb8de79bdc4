// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase is not rebuilt here):
// f() is the push token of this install, made here once per process (no Firebase server is asked).
package com.google.firebase.iid;

import java.util.UUID;

import providers.FirebaseIdKey;

public class FirebaseInstanceId {
    /** The instance-id store. */
    public static final FirebaseIdKey j = new FirebaseIdKey(null, null);

    private static FirebaseInstanceId sInstance;

    private final String token = "local-" + UUID.randomUUID();

    /**
     * The argument is ignored, unlike Firebase, which keeps one instance per app.
     */
    public static synchronized FirebaseInstanceId getInstance(Object firebaseApp) {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String f() {
        return token;
    }
}
