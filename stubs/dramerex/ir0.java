// Stand-in for a Google Mobile Ads SDK internal coroutine body that pre-warms the ad WebView.
// The stand-in SDK shows no ads, so there is no WebView to pre-warm: it completes at once.
package dramerex;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ir0 implements Function2<Object, Object, Object> {
    private final Context context;

    public ir0(Context context, Continuation<?> continuation) {
        this.context = context;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return Unit.INSTANCE;
    }
}
