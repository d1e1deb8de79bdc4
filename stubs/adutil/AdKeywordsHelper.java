// Stand-in for a Google Mobile Ads SDK helper that lists the sizes of a banner request (ads SDK not rebuilt here).
package adutil;

import java.util.Collections;
import java.util.List;

import ads.AdSize;

public final class AdKeywordsHelper {
    private AdKeywordsHelper() {
    }

    public static List<AdSize> toList(AdSize adSize) {
        return Collections.singletonList(adSize);
    }
}
