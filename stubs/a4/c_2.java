// Stand-in for the Google Mobile Ads SDK's loaded-ad object handed to onAdLoaded (ads SDK not rebuilt here).
package a4;

public final class c_2 {
}
