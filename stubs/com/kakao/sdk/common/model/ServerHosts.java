// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ServerHosts (Kakao sign-in is not rebuilt here).
package com.kakao.sdk.common.model;

public class ServerHosts {
    public ServerHosts() {
    }
}
