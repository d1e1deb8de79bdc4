// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ClientErrorCause (Kakao sign-in is not rebuilt here).
package com.kakao.sdk.common.model;

public enum ClientErrorCause {
    Cancelled, IllegalState, BadParameter, TokenNotFound, NotSupported, Unknown
}
