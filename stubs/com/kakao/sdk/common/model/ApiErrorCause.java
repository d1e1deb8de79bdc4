// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ApiErrorCause (Kakao sign-in is not rebuilt here): the API
// error codes the app tells apart; any other code reads as null.
package com.kakao.sdk.common.model;

import com.google.gson.annotations.SerializedName;

public enum ApiErrorCause {
    @SerializedName("-401") InvalidToken,
    @SerializedName("-402") InsufficientScope,
    @SerializedName("-101") NotRegisteredUser,
    @SerializedName("-9798") Unknown
}
