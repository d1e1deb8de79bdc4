// Stand-in for the Google Mobile Ads SDK's banner AdView (ads SDK not rebuilt here). It never fetches an ad:
// every loadAd reports "no fill" to its callback on the main thread, and the view stays empty.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import adcore.AdHandle;
import adcore.AdLoader;
import b4.h_2;
import b4.v_2;

public class AdView extends FrameLayout {
    /** Error code of a request that got no ad (AdRequest.ERROR_CODE_NO_FILL). */
    public static final int ERROR_CODE_NO_FILL = 3;

    public AdHandle handle;
    public AdLoader loader;

    public AdView(Context context) {
        super(context);
        this.loader = new AdLoader();
    }

    /**
     * No ad size or ad unit ID is required here, while the real AdView throws
     * IllegalStateException if either is unset before loadAd.
     */
    public void loadAd(AdRequestParams request, final h_2 callback) {
        this.handle = new AdHandle(request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdFailedToLoad(new v_2(ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }

    /** Detaches the shown ad, if any, from this view. */
    public void detach() {
        removeAllViews();
    }

    /** Forgets the last request so that the view can be reused. */
    public void recycle() {
        this.handle = null;
    }

    public void detachContent() {
        removeAllViews();
    }

    public void resetState() {
        this.handle = null;
        this.loader = null;
    }
}
