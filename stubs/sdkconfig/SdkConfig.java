// Stand-in for the Kakao SDK's KakaoSdk settings object (fields set by GlobalApplication.initKakaoSdk).
package sdkconfig;

import com.kakao.sdk.common.model.ApplicationContextInfo;
import com.kakao.sdk.common.model.ApprovalType;
import com.kakao.sdk.common.model.ServerHosts;

public final class SdkConfig {
    public static volatile ServerHosts serverHosts;
    public static volatile boolean loggingEnabled;
    public static volatile ApprovalType approvalType;
    public static volatile ApplicationContextInfo applicationContextInfo;

    private SdkConfig() {
    }
}
