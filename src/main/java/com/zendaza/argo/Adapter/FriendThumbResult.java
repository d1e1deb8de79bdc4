/*
 * Static entry points for friend-list thumbnail results. Both only forward the call number, and
 * the image bytes on success, to static methods of UserExpandableListAdapter, which do the actual
 * storing and flag clearing.
 */
package com.zendaza.argo.Adapter;

/**
 * Result of a friend-list thumbnail download (AdapterTask 1, AdapterNameTask 1): the same work as
 * UserExpandableListAdapter.thumbImgDownload's handler. A downloaded thumbnail is stored; a
 * missing one clears the user's thumbnail/profile request flags.
 */
public final class FriendThumbResult {

    private FriendThumbResult() {
    }

    public static void onImageDownloaded(String userCallNumber, byte[] imageData) {
        UserExpandableListAdapter.saveProfileImage(userCallNumber, imageData);
    }

    public static void onImageDownloadFailed(String userCallNumber) {
        UserExpandableListAdapter.clearThumbFlags(userCallNumber);
    }
}
