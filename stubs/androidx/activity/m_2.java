/* Stand-in for AndroidX Activity's ComponentActivity back-invoker hook (obfuscated AndroidX internal, not rebuilt here): keeps the dispatcher it was handed. */
package androidx.activity;

public class m_2 {
    public D_2 backInvokerDispatcher;

    public static void _access$addObserverForBackInvoker(m_2 activity, D_2 dispatcher) {
        activity.backInvokerDispatcher = dispatcher;
    }
}
