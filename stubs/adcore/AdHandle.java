// Stand-in for the Google Mobile Ads SDK's per-request ad manager held by an AdView (ads SDK not rebuilt here).
package adcore;

import ads.AdRequestParams;

public final class AdHandle {
    public final AdRequestParams request;
    private boolean mDestroyed;

    public AdHandle(AdRequestParams request) {
        this.request = request;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
