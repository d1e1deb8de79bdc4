// Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not rebuilt here): the one default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    /**
     * Never throws, unlike Firebase, where an uninitialized default app throws.
     */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
