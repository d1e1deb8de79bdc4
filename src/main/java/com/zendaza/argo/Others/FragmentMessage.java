/*
 * Lists named message kinds as plain enum constants with no fields or methods, so each kind is
 * identified only by its name and its declaration position.
 */
package com.zendaza.argo.Others;

/**
 * The constants carry no data, so any payload sent with one of these kinds must be held elsewhere;
 * inserting a constant shifts the ordinal() of every constant after it.
 */
public enum FragmentMessage
{
    SET_FILTER,
    HISTORY_INSERTED,

    HISTORY_PROFILE_UPDATE,

    DELETE_ALL_HISTORY,

    DELETE_HISTORY_USER,
    CHANGE_MY_PROFILE,
    PREVIEW_UPDATE_TOKEN,
    CHANGE_CALL,
    TELEPHONY_CALL,
    REFRESH,
    REFRESH_STATUS,
    REFRESH_PROFILE,

    START_CHAT,

    REMOVE_CHAT,
    CLOSE_CHAT,
    OPEN_CHAT,

    PAUSE_PREVIEW,
    RESUME_PREVIEW,

    ADD_USER,
    REMOVE_USER,

    CUTOUT,
    PROFILE_CLOSED,
    CAMERA_GRANTED,

    REPORT_COMPLETE,
    REPORT_FAIL,
    REPORT_MSG,

    UPDATE_LIKEIT,

    DIRECTCALL_DISCONNECT,
    UPDATE_BLUR_FLAG,
    RECEIVE_FRIEND_REQUEST,
    RECEIVE_PRIVAE_CHAT_REQUEST,

    RESULT_PURCHASE_DIALOG,
    PREVIEW_UPDATE_REGION,
    UPDATE_RECOMMEND_VIDEO_MENU,
    PREVIEW_UPDATE_MY_INFO
}
