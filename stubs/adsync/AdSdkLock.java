// Stand-in for the Google Mobile Ads SDK's internal initialization lock.
package adsync;

public final class AdSdkLock {
    public static final Object lock = new Object();

    private AdSdkLock() {
    }
}
