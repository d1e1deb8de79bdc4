/*
 * A mutable record for one row of the chat message list, tagged by type. A row is either the input
 * row, a built-in preset referenced by index and string resource, or a user-defined custom message
 * with its own id and English text. Each factory replaces null text with an empty string, so
 * callers can call string methods on it directly.
 */
package com.zendaza.argo.Utils;

public class ChatItem {

    public static final int TYPE_INPUT  = 0;
    public static final int TYPE_PRESET = 1;
    public static final int TYPE_CUSTOM = 2;

    /**
     * Holds one of the TYPE_* constants. ChatPresetManager.save writes only preset and custom
     * rows, so an input row is never stored.
     */
    public int    type;
    public int    presetResId;
    /**
     * Set only by preset(). ChatPresetManager gives it values from 1 to PRESET_COUNT.
     */
    public int    presetIndex;
    /**
     * Set only by custom(). This is also the id that ChatTranslationCache keys are built from.
     */
    public String customId;
    public String text = "";
    public String englishText = "";
    /**
     * False hides the row from the in-call list, but the row still appears in the editor list.
     */
    public boolean visible = true;

    /** 入力欄用 */
    public static ChatItem input(int resId, String text) {
        // The input row is always visible. Its presetIndex stays at 0, which matches the slot that
        // ChatPresetManager reserves for it.
        ChatItem item = new ChatItem();
        item.type        = TYPE_INPUT;
        item.presetResId = resId;
        item.text        = text != null ? text : "";
        item.visible     = true;
        return item;
    }

    /** プリセット用 */
    public static ChatItem preset(int index, int resId, String text, boolean visible) {
        ChatItem item = new ChatItem();
        item.type        = TYPE_PRESET;
        item.presetIndex = index;
        item.presetResId = resId;
        item.text        = text != null ? text : "";
        item.visible     = visible;
        return item;
    }

    /** カスタム用 */
    public static ChatItem custom(String customId, String text, String englishText, boolean visible) {
        ChatItem item = new ChatItem();
        item.type        = TYPE_CUSTOM;
        item.customId    = customId;
        item.text        = text != null ? text : "";
        item.englishText = englishText != null ? englishText : "";
        item.visible     = visible;
        return item;
    }

    public boolean isInput()  { return type == TYPE_INPUT;  }
    public boolean isPreset() { return type == TYPE_PRESET; }
    public boolean isCustom() { return type == TYPE_CUSTOM; }
}
