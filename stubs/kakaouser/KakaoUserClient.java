// Stand-in for the Kakao SDK's UserApiClient (Kakao sign-in is not rebuilt here): its userApi.
package kakaouser;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public class KakaoUserClient {
    public static final Lazy INSTANCE = LazyKt.lazy(new Function0<KakaoUserClient>() {
        @Override
        public KakaoUserClient invoke() {
            return new KakaoUserClient();
        }
    });

    public final UserApi userApi = new UserApi();
}
