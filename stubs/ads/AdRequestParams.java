// Stand-in for the Google Mobile Ads SDK's ad request data (what AdRequest.Builder().build() makes; ads SDK not rebuilt here).
package ads;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdRequestParams {
    public final String adUnitId;
    public final AdSize adSize;

    public AdRequestParams(String adUnitId, Set<String> keywords, String contentUrl, Map<String, String> customTargeting,
                           Bundle networkExtras, Set<String> categoryExclusions, Set<String> neighboringContentUrls,
                           Map<String, Object> adapterExtras, String requestAgent, AdSize adSize, List<AdSize> adSizes,
                           String publisherProvidedId, boolean testRequest) {
        // Keeps only unit id and size; AdRequest also keeps keywords and extras.
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }
}
