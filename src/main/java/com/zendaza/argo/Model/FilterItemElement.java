/*
 * Immutable pair of an item id and a title, both set by the constructor without null checks and
 * exposed only through getters, with no setters.
 */
package com.zendaza.argo.Model;

/**
 * One downloadable item (filter, sticker, emoticon, gift): its id and its title.
 * Gson fills it from the server's item list ("itemId", "title"), and DBHelper stores both
 * fields in FilterItemTable.
 */
public class FilterItemElement {
    private String itemId;
    private String title;

    public FilterItemElement(String itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
