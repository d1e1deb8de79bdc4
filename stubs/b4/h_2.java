// Stand-in for the Google Mobile Ads SDK's banner load callback (AdListener: loaded / failed; ads SDK not rebuilt here).
package b4;

public interface h_2 {
    void onAdLoaded(Object ad);

    void onAdFailedToLoad(v_2 error);
}
