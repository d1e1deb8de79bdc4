// Stand-in for the Google Mobile Ads SDK's RequestConfiguration publisher privacy setting.
package adrequest;

public enum AdRequestMode {
    /**
     * Only DEFAULT here; the real setting also has ENABLED and DISABLED.
     */
    DEFAULT
}
