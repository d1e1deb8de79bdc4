// Stand-in for the Google Mobile Ads SDK's initialization config (application id, request configuration, extras).
package adinit;

import android.os.Bundle;

import adrequest.RequestSettings;

public final class AuthCompleteListener {
    public final String applicationId;
    public final RequestSettings requestSettings;
    public final Bundle extras;

    public AuthCompleteListener(String applicationId, RequestSettings requestSettings, Bundle extras) {
        this.applicationId = applicationId;
        this.requestSettings = requestSettings;
        this.extras = extras;
    }
}
