/* Stand-in for the Kakao SDK's AgtResponse (not rebuilt here): a() = the agt token. */
package com.kakao.sdk.auth.model;

public class AgtResponse {
    public final String agt;

    public AgtResponse(String agt) {
        this.agt = agt;
    }

    public String a() {
        return agt;
    }
}
