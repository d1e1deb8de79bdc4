// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ApprovalType (Kakao sign-in is not rebuilt here).
package com.kakao.sdk.common.model;

public class ApprovalType {
    public ApprovalType() {
    }

    /** The approval type value; none is set here. */
    public String getValue() {
        return null;
    }
}
