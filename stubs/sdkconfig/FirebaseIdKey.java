// Stand-in for Firebase Instance ID's key store (Firebase is not rebuilt here); nothing is stored.
package sdkconfig;

public final class FirebaseIdKey {
    public FirebaseIdKey() {
    }
}
