// Stand-in for a pair value (first, second) as Firebase Crashlytics keeps its native core files (Firebase internal
// under an invented name).
package firebase;

public class FirebaseIdKey {
    public final Object first;
    public final Object second;

    public FirebaseIdKey(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
