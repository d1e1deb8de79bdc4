// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Account (Kakao sign-in is not rebuilt here):
// a() age range, b() birthday, c() email, d() gender, e() profile.
package com.kakao.sdk.user.model;

public class Account {
    private final AgeRange ageRange;
    private final String birthday;
    private final String email;
    private final Gender gender;
    private final Profile profile;

    public Account(AgeRange ageRange, String birthday, String email, Gender gender, Profile profile) {
        this.ageRange = ageRange;
        this.birthday = birthday;
        this.email = email;
        this.gender = gender;
        this.profile = profile;
    }

    public AgeRange a() {
        return ageRange;
    }

    public String b() {
        return birthday;
    }

    public String c() {
        return email;
    }

    public Gender d() {
        return gender;
    }

    public Profile e() {
        return profile;
    }

    @Override
    public String toString() {
        return "Account(email=" + email + ", profile=" + profile + ")";
    }
}
