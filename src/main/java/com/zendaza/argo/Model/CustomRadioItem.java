/*
 * Value object for a radio row: text and value are fixed at construction, and only the lock flag
 * can change, through setLock.
 */
package com.zendaza.argo.Model;

/**
 * One row of a radio list: the text shown (desc), the value sent for it, and whether the row is
 * locked (shown with a lock and not selectable until unlocked).
 */
public class CustomRadioItem {
    private String desc;
    private String value;
    private boolean lock;

    /**
     * Rows built with two arguments start unlocked.
     */
    public CustomRadioItem(String desc, String value) {
        this(desc, value, false);
    }

    public CustomRadioItem(String desc, String value, boolean lock) {
        this.desc = desc;
        this.value = value;
        this.lock = lock;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }

    public boolean isLock() {
        return lock;
    }

    /**
     * The only mutator; flipping the lock leaves desc and value untouched.
     */
    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
