// Stand-in for Firebase's FirebaseApp.getInstance() (Firebase is not rebuilt here).
package firebasecore;

public final class AppContextProvider {
    private static final AppContextProvider sDefault = new AppContextProvider();

    private AppContextProvider() {
    }

    public static AppContextProvider getContext() {
        // Always returns the shared instance, where FirebaseApp.getInstance() throws with no
        // default app.
        return sDefault;
    }
}
