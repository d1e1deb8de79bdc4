// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Profile (Kakao sign-in is not rebuilt here):
// a() is the nickname, b() the profile image URL.
package com.kakao.sdk.user.model;

public class Profile {
    private final String nickname;
    private final String profileImageUrl;

    public Profile(String nickname, String profileImageUrl) {
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
    }

    public String a() {
        return nickname;
    }

    public String b() {
        return profileImageUrl;
    }

    @Override
    public String toString() {
        return "Profile(nickname=" + nickname + ", profileImageUrl=" + profileImageUrl + ")";
    }
}
