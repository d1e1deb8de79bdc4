/* Stand-in for Crashlytics' parsed Settings (library internal, not rebuilt here). */
package settings;

import cache.SettingsCache;

import org.json.JSONObject;

public class Settings {
    public final JSONObject json;
    public final SettingsCache cache;

    public Settings(JSONObject json, SettingsCache cache) {
        this.json = json;
        this.cache = cache;
    }
}
