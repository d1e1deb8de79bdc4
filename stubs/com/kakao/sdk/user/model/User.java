// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.User (Kakao sign-in is not rebuilt here):
// a() is the user id, b() the Kakao account.
package com.kakao.sdk.user.model;

public class User {
    private final Long id;
    private final Account account;

    public User(Long id, Account account) {
        this.id = id;
        this.account = account;
    }

    public Long a() {
        return id;
    }

    public Account b() {
        return account;
    }

    @Override
    public String toString() {
        return "User(id=" + id + ", kakaoAccount=" + account + ")";
    }
}
