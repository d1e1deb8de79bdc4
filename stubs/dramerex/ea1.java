// Stand-in for a Google Mobile Ads SDK internal coroutine body that runs the initializer and then calls the
// completion listener.
package dramerex;

import adinit.InitListener;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ea1 implements Function2<Object, Object, Object> {
    private final la1 initializer;
    private final InitListener listener;

    public ea1(la1 initializer, InitListener listener, Continuation<?> continuation) {
        this.initializer = initializer;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        initializer.a(listener);
        return Unit.INSTANCE;
    }
}
