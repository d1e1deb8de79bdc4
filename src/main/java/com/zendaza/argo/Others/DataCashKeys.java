package com.zendaza.argo.Others;

/**
 * Keys for cached data; if entries are persisted by ordinal, new keys belong at the end so
 * existing positions stay the same.
 */
public enum DataCashKeys {
    CASH_KEY_HISTORY_USER,          // history list user
    CASH_KEY_USER_STATE_TYPE,       // user state type
    CASH_KEY_TOKEN_COST,            // token cost
    CASH_KEY_TOKEN_EXPIRY_DAY,      // token expire day
    CASH_KEY_SERVER_INFO,           // server info
    CASH_KEY_TOKEN_PRICE,           // token price
    CASH_KEY_COUNTRY_LOCK,          // country lock key
    CASH_KEY_CAMERA_CHANGE_USE,     // camera change use key
    CASH_KEY_CHANGE_DIRECT_CALL,    // change Direct call
    CASH_KEY_USER_STATE_HIDE,       // user state hide
    CASH_KEY_USER_STATE_CUTOUT,     // user state cutout
    CASH_KEY_USER_STATE_NORMAL,     // user state normal
    CASH_KEY_REPORT_USER_LIST,      // report user list
    CASH_KEY_SEARCH_TIME,           // user search time
    CASH_KEY_TOKEN_HEART_INFO,      // token heart info
    CASH_KEY_RECOMMEND_VIDEO_SETTING,
    CASH_KEY_RECOMMEND_VIDEO_HOST_INFO,
    CASH_KEY_RECOMMEND_VIDEO_HOST_LIST,
    CASH_KEY_RECOMMEND_VIDEO_HOST_LIST_RAW,
    CASH_KEY_RECOMMEND_VIDEO_REPORT_USER_LIST,
    ;
}
