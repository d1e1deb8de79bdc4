/*
 * Two static entry points for chat-list thumbnail results. A successful download writes the bytes
 * to the user's row. A failed download clears both image request flags on the stored user, so the
 * same thumbnail is not asked for again.
 */
package com.zendaza.argo.Adapter;

import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.DBHelper;

/**
 * 채팅방 목록의 프로필 썸네일 다운로드 결과를 DB 에 반영한다 (AdapterTask 0, AdapterNameTask 0 에서 호출).
 * The same work as ChatRoomAdapter.thumbImgDownload's handler: a downloaded thumbnail is stored, and a
 * missing one (404) clears the user's thumbnail/profile request flags.
 */
public final class ChatRoomThumbResult {

    private ChatRoomThumbResult() {
    }

    /** 다운로드한 썸네일을 DB 에 저장한다. */
    public static void onImageDownloaded(String userCallNumber, byte[] imageData) {
        DBHelper helper = DBHelper.getInstance();
        if (helper != null) {
            // The third argument is passed as null.
            helper.updateUserProfileImg(userCallNumber, imageData, null);
        }
    }

    /** {@code needThumbImg}, {@code needProfileImg} 플래그를 false 로 초기화한다. */
    public static void onImageDownloadFailed(String userCallNumber) {
        DBHelper helper = DBHelper.getInstance();
        // With no helper or no stored user there is nothing to clear, so the method returns
        // without writing.
        if (helper == null) return;
        UserInfo user = helper.getUser(userCallNumber);
        if (user == null) return;
        user.setNeedThumbImg(false);
        user.setNeedProfileImg(false);
        // Only the two flags change; the rest of the stored user is written back as it was read.
        helper.updateUser(userCallNumber, user);
    }
}
