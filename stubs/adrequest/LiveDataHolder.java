// Stand-in for the Google Mobile Ads SDK's RequestConfiguration.MAX_AD_CONTENT_RATING_* values.
package adrequest;

public enum LiveDataHolder {
    /**
     * Only UNSPECIFIED; the real ratings also include G, PG, T and MA.
     */
    MAX_AD_CONTENT_RATING_UNSPECIFIED
}
