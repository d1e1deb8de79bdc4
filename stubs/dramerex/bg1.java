// Stand-in for a Google Mobile Ads SDK internal: the once-only holder of the SDK component.
package dramerex;

public final class bg1 {
    /** The SDK component, created at most once under this holder's monitor. */
    public volatile Object a;

    /** True once the component has been created. */
    public boolean b() {
        return a != null;
    }
}
