/* Stand-in for Crashlytics' SettingsJsonTransform (library internal, not rebuilt here). */
package settings;

import cache.SettingsCache;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsTransform {
    Settings parse(SettingsCache cache, JSONObject json) throws JSONException;
}
