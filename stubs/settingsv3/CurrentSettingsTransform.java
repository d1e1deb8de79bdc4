/* Stand-in for Crashlytics' settings-JSON transform for settings version 3 (library internal, not rebuilt here). */
package settingsv3;

import cache.SettingsCache;

import org.json.JSONException;
import org.json.JSONObject;

import settings.Settings;
import settings.SettingsTransform;

public class CurrentSettingsTransform implements SettingsTransform {
    public final int kind;

    public CurrentSettingsTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public Settings parse(SettingsCache cache, JSONObject json) throws JSONException {
        // version 3 settings must carry their cache duration
        json.getInt("cache_duration");
        return new Settings(json, cache);
    }
}
