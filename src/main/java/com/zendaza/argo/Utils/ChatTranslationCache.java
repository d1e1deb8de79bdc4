/*
 * A process-wide map from message key to Japanese translation, backed by one JSON object in shared
 * preferences. The object is loaded lazily into sCache on first use, and every put or clear writes
 * the whole object back. All public methods synchronize on the class, so the in-memory object and
 * the stored string change together.
 */
package com.zendaza.argo.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ChatTranslationCache { // chat用の翻訳キャッシュ

    private static final String TAG = "ChatTranslationCache";

    private static final String PREF_KEY = "pref_chat_msg_translation_cache";

    private static JSONObject sCache;

    private ChatTranslationCache() {
    }

    /**
     * The English text is part of the key, so editing a message's English text makes its old
     * translation unreachable. Example: presetKey(3, "Hello") gives "p:3:Hello".
     */
    public static String presetKey(int presetIndex, String englishText) {
        return "p:" + presetIndex + ":" + englishText;
    }

    public static String customKey(String customId, String englishText) {
        return "c:" + customId + ":" + englishText;
    }

    public static synchronized String get(String key) {
        JSONObject cache = load();
        // A missing key and a stored empty string both count as a miss and return null.
        String value = cache.optString(key, "");
        CustomLog.d(TAG, (value.isEmpty() ? "miss " : "hit ") + key);
        return value.isEmpty() ? null : value;
    }

    public static synchronized void put(String key, String jpName) {
        // Blank translations are never stored, which matches get treating an empty value as a
        // miss.
        if (jpName == null || jpName.trim().isEmpty()) {
            return;
        }
        try {
            load().put(key, jpName);
            persist();
        } catch (Exception e) {
            CustomLog.e(TAG, "put error", e);
        }
    }

    public static synchronized void clearCustom(String customId) {
        if (customId == null || customId.isEmpty()) {
            return;
        }
        JSONObject cache = load();
        // The trailing colon keeps id "c_1" from matching the keys of id "c_12".
        String prefix = "c:" + customId + ":";
        ArrayList<String> removeKeys = new ArrayList<>();
        java.util.Iterator<String> keys = cache.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith(prefix)) {
                removeKeys.add(key);
            }
        }
        // Preferences are written only when at least one key was removed.
        if (removeKeys.isEmpty()) {
            return;
        }
        for (String key : removeKeys) {
            cache.remove(key);
        }
        persist();
    }

    public static synchronized void clearAll() {
        // Replacing the in-memory object as well keeps a later load from returning the old
        // entries.
        sCache = new JSONObject();
        Utils.putSharedPrefString(PREF_KEY, "");
    }

    private static JSONObject load() {
        if (sCache != null) {
            return sCache;
        }
        JSONObject loaded = null;
        String json = Utils.getSharedPrefString(PREF_KEY);
        if (json != null && !json.trim().isEmpty()) {
            try {
                loaded = new JSONObject(json);
            } catch (Exception e) {
                CustomLog.e(TAG, "load parse error -> empty", e);
            }
        }
        // A parse failure starts from an empty object. The unreadable stored string stays until
        // the next persist overwrites it.
        sCache = loaded != null ? loaded : new JSONObject();
        return sCache;
    }

    private static void persist() {
        // Before the first load there is nothing in memory to write.
        if (sCache == null) {
            return;
        }
        Utils.putSharedPrefString(PREF_KEY, sCache.toString());
    }
}
