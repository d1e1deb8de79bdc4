// Stand-in for Firebase Crashlytics' file store as settings sees it (Firebase internal under an invented name): the
// directory its files live in.
package settings;

public class ConsentFormConfig {
    public final Object directory;

    public ConsentFormConfig(Object directory) {
        this.directory = directory;
    }
}
