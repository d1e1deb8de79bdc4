// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (content rating, test devices, privacy mode).
package adrequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the child-directed and under-age tags of RequestConfiguration.
 */
public final class RequestSettings {
    public final LiveDataHolder maxAdContentRating;
    public final List<String> testDeviceIds;
    public final AdRequestMode requestMode;

    public RequestSettings(LiveDataHolder maxAdContentRating, ArrayList testDeviceIds, AdRequestMode requestMode) {
        this.maxAdContentRating = maxAdContentRating;
        this.testDeviceIds = new ArrayList<String>(testDeviceIds);
        this.requestMode = requestMode;
    }
}
