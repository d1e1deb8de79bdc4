// Stand-in for the Google Mobile Ads SDK's RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_* values.
package adrequest;

public enum UnderAgeTag {
    /**
     * Only UNSPECIFIED; the real SDK also has TRUE and FALSE, as int constants.
     */
    TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
}
