/*
 * Builds and stores the ordered chat message list as a JSON array in shared preferences. Each
 * element is a compact object: "ty" "p" with "idx" and "v", or "ty" "c" with "id", "t", "e" and
 * "v". getEditorList reads the array back, skips bad entries, and appends every preset the array
 * does not mention, so presets 1 to PRESET_COUNT each appear exactly once. getInCallList puts the
 * index-0 input row first and then keeps only the visible rows. save writes an edited list back,
 * and resetToDefault stores an empty string, which is then read as unset.
 */
package com.zendaza.argo.Utils;

import android.content.Context;

import com.zendaza.argo.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPresetManager {

    private static final String TAG        = "ChatPresetManager";
    private static final String PREF_KEY   = "pref_chat_msg_config";
    /**
     * The counter is shared by all callers and is only changed inside the synchronized
     * newCustomId.
     */
    private static int sIdCounter = 0;

    /**
     * Index 0 of PRESET_RES_IDS is reserved for the input row, so the array holds PRESET_COUNT + 1
     * (18) entries.
     */
    public static final int PRESET_COUNT = 17;
    public static final int MAX_CUSTOM   = 20;
    public static final int MAX_LENGTH   = 50;

    public static final int[] PRESET_RES_IDS = {
            AppResources.string.LN_CALL_MSG0,
            AppResources.string.LN_CALL_MSG1,
            AppResources.string.LN_CALL_MSG2,
            AppResources.string.LN_CALL_MSG3,
            AppResources.string.LN_CALL_MSG4,
            AppResources.string.LN_CALL_MSG5,
            AppResources.string.LN_CALL_MSG6,
            AppResources.string.LN_CALL_MSG7,
            AppResources.string.LN_CALL_MSG8,
            AppResources.string.LN_CALL_MSG9,
            AppResources.string.LN_CALL_MSG10,
            AppResources.string.LN_CALL_MSG11,
            AppResources.string.LN_CALL_MSG12,
            AppResources.string.LN_CALL_MSG13,
            AppResources.string.LN_CALL_MSG14,
            AppResources.string.LN_CALL_MSG15,
            AppResources.string.LN_CALL_MSG16,
            AppResources.string.LN_CALL_MSG17
    };

    private ChatPresetManager() {}

    /** 通話中表示用（idx0 先頭固定 + visible=true のみ） */
    public static List<ChatItem> getInCallList(Context context) {
        List<ChatItem> result = new ArrayList<>();
        // The input row always comes first, whatever the saved order is, and it is built as an
        // input item rather than a preset.
        result.add(ChatItem.input(PRESET_RES_IDS[0], context.getString(PRESET_RES_IDS[0])));
        for (ChatItem item : getEditorList(context)) {
            if (item.visible) {
                result.add(item);
            }
        }
        return result;
    }

    /** エディタ表示用（SP未設定→全プリセット表示＆他0件、保存済み→SP順） */
    public static List<ChatItem> getEditorList(Context context) {
        List<ChatItem> result = new ArrayList<>();
        // Indexed by preset number, so the array has PRESET_COUNT + 1 slots and slot 0 is never
        // marked.
        boolean[] loaded = new boolean[PRESET_COUNT + 1];

        String json = Utils.getSharedPrefString(PREF_KEY);
        // 保存済み
        if (json != null && !json.trim().isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    String type = obj.optString("ty", "");
                    boolean visible = obj.optBoolean("v", true);
                    if ("p".equals(type)) {
                        int idx = obj.optInt("idx", -1);
                        // An out-of-range or repeated idx is skipped. For example, when idx 3
                        // appears twice, only the first entry's position and visibility are kept.
                        if (idx < 1 || idx > PRESET_COUNT || loaded[idx]) {
                            continue;
                        }
                        loaded[idx] = true;
                        int resId = PRESET_RES_IDS[idx];
                        result.add(ChatItem.preset(idx, resId, context.getString(resId), visible));
                    } else if ("c".equals(type)) {
                        String id = obj.optString("id", "");
                        String text = obj.optString("t", "");
                        String english = obj.optString("e", "");
                        // A custom entry needs a non-empty id and non-blank text. An empty English
                        // text is still accepted.
                        if (id.isEmpty() || text.trim().isEmpty()) {
                            continue;
                        }
                        result.add(ChatItem.custom(id, text, english, visible));
                    }
                }
            } catch (Exception e) {
                CustomLog.e(TAG, "getEditorList parse error -> default", e);
                // After a parse error the partial result and the marks are discarded, so the
                // method falls back to all presets visible and no custom rows.
                result.clear();
                loaded = new boolean[PRESET_COUNT + 1];
            }
        }

        // 保存文字列に含まれていないプリセットについてもvisible=trueとして追加
        for (int i = 1; i <= PRESET_COUNT; i++) {
            if (!loaded[i]) {
                int resId = PRESET_RES_IDS[i];
                result.add(ChatItem.preset(i, resId, context.getString(resId), true));
            }
        }
        return result;
    }

    public static int countCustom(List<ChatItem> items) {
        // A null list counts as zero, and null elements are skipped.
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (ChatItem item : items) {
            if (item != null && item.isCustom()) {
                count++;
            }
        }
        return count;
    }

    /** カスタム項目用のメッセージIDを発行 */
    public static synchronized String newCustomId() {
        // Joins the millisecond time with the counter, so two ids issued in the same millisecond
        // still differ. The counter restarts with the process, so the timestamp is what separates
        // ids across runs.
        return "c_" + System.currentTimeMillis() + "_" + (sIdCounter++);
    }

    /** エディタから渡されたListを順序＋visible含めてSPに保存 */
    public static void save(List<ChatItem> items) {
        if (items == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (ChatItem item : items) {
                if (item == null) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                // Input rows and rows of any other type are dropped here. getInCallList rebuilds
                // the input row on each call.
                if (item.type == ChatItem.TYPE_PRESET) {
                    obj.put("ty", "p");
                    obj.put("idx", item.presetIndex);
                    obj.put("v", item.visible);
                } else if (item.type == ChatItem.TYPE_CUSTOM) {
                    obj.put("ty", "c");
                    // A null id is stored as an empty string, and getEditorList skips an empty id,
                    // so such a row would not come back on the next load.
                    obj.put("id", item.customId != null ? item.customId : "");
                    obj.put("t", item.text != null ? item.text : "");
                    obj.put("e", item.englishText != null ? item.englishText : "");
                    obj.put("v", item.visible);
                } else {
                    continue;
                }
                array.put(obj);
            }
        } catch (Exception e) {
            // Any exception cancels the whole write, so the previously stored string stays
            // unchanged.
            CustomLog.e(TAG, "save error", e);
            return;
        }
        Utils.putSharedPrefString(PREF_KEY, array.toString());
    }

    /** リセット */
    public static void resetToDefault() {
        // getEditorList treats an empty string as unset, so the next read returns every preset
        // visible and no custom rows.
        Utils.putSharedPrefString(PREF_KEY, "");
    }
}
