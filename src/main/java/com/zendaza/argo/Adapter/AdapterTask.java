/*
 * One Runnable class that dispatches on type. Types 0 and 1 deliver downloaded image bytes for a
 * key to ChatRoomThumbResult or FriendThumbResult, and any other value refreshes a
 * WizardTabAdapter view holder.
 */
package com.zendaza.argo.Adapter;

public final class AdapterTask implements Runnable {

    // Selects the task to run: 0 = chat room image, 1 = user list image, otherwise the wizard tab.
    public final int type;

    public final Object target;

    public final Object argument;

    /**
     * target and argument must match type: a String key and a byte array for 0 and 1, and the
     * adapter with its holder otherwise, or run throws ClassCastException.
     */
    public AdapterTask(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ChatRoomThumbResult.onImageDownloaded((String) this.target, (byte[]) this.argument);
                return;
            case 1:
                FriendThumbResult.onImageDownloaded((String) this.target, (byte[]) this.argument);
                return;
            default:
                WizardTabAdapter.refreshHolder((WizardTabAdapter) this.target, (WizardTabAdapter.WizardViewHolder) this.argument);
                return;
        }
    }
}
