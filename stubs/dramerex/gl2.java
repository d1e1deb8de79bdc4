// Stand-in for a Google Mobile Ads SDK internal: holder of the current request configuration.
package dramerex;

import adrequest.RequestSettings;

public final class gl2 {
    private volatile RequestSettings current;

    public void a(RequestSettings settings) {
        current = settings;
    }
}
