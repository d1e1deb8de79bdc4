// Stand-in for the Google Mobile Ads SDK's RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_* values.
package adrequest;

public enum ChildDirectedTag {
    /**
     * Only UNSPECIFIED; the real SDK also has TRUE and FALSE, as int constants.
     */
    TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
}
