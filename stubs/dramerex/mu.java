// Stand-in for a Google Mobile Ads SDK internal constants holder (j = WebView state).
package dramerex;

public final class mu {
    public static int j = 0;

    private mu() {
    }
}
