// Stand-in for the Google Mobile Ads SDK's ad loader held by an AdView (ads SDK not rebuilt here).
package adcore;

public final class AdLoader {
    private boolean mDestroyed;

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
