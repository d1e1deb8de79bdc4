// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Gender (Kakao sign-in is not rebuilt here).
package com.kakao.sdk.user.model;

public enum Gender {
    FEMALE, MALE
}
