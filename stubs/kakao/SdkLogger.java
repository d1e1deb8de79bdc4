// Stand-in for the Kakao SDK's SdkLog companion instance (Kakao sign-in is not rebuilt here).
package kakao;

import lazy.LazyHolder;

public final class SdkLogger {
    public static final LazyHolder instance = new LazyHolder() {
        @Override
        protected Object create() {
            return new SdkLogger();
        }
    };
}
