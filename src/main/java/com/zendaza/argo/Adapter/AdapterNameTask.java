/*
 * Runnable that reports a failed image download for key: type 0 sends it to ChatRoomThumbResult
 * and any other value to FriendThumbResult, on whatever thread runs it.
 */
package com.zendaza.argo.Adapter;

public final class AdapterNameTask implements Runnable {

    // Selects the task to run: 0 = chat room, otherwise the user list.
    public final int type;

    public final String key;

    public AdapterNameTask(String key, int type) {
        this.type = type;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ChatRoomThumbResult.onImageDownloadFailed(this.key);
                return;
            default:
                FriendThumbResult.onImageDownloadFailed(this.key);
                return;
        }
    }
}
