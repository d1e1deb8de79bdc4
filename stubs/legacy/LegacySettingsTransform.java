/* Stand-in for Crashlytics' settings-JSON transform for old settings versions (library internal, not rebuilt here). */
package legacy;

import cache.SettingsCache;

import org.json.JSONObject;

import settings.Settings;
import settings.SettingsTransform;

public class LegacySettingsTransform implements SettingsTransform {
    public final int kind;

    public LegacySettingsTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public Settings parse(SettingsCache cache, JSONObject json) {
        return new Settings(json, cache);
    }
}
