// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (ads SDK not rebuilt here).
package adinit;

public interface InitListener {
    void onInitializationComplete(InitStatus status);
}
