// Stand-in for a Google Mobile Ads SDK internal: the MobileAds singleton state (component holder and a flag).
package dramerex;

public final class kr0 {
    public static final bg1 a = new bg1();
    public static volatile boolean b;

    private kr0() {
    }
}
