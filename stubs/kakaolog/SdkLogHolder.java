// Stand-in for the Kakao SDK's SdkLog.Companion lazy instance (Kakao sign-in is not rebuilt here).
package kakaolog;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SdkLogHolder {
    public static final Lazy INSTANCE = LazyKt.lazyOf(new SdkLogHolder());

    private SdkLogHolder() {
    }
}
