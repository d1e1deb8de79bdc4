// Stand-in for the Google Mobile Ads SDK's InitializationStatus (ads SDK not rebuilt here).
package adinit;

/** The status handed to an InitListener when the stand-in ads SDK has started. */
public final class InitStatus {
}
