/* Stand-in for Crashlytics' settings cache / current-time provider (library internal, not rebuilt here). */
package cache;

public class SettingsCache {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
