// Stand-in for Kotlin's Ref.ObjectRef (Kotlin runtime internal): a mutable holder of one value.
package intrinsics;

public final class ErrorRunnable {
    public Object value;
}
