/* Stand-in for Firebase Instance ID (not rebuilt here): j is its shared store. */
package com.google.firebase.iid;

import providers.FirebaseIdKey;

public class FirebaseInstanceId {
    public static FirebaseIdKey j;
}
