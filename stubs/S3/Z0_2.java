// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the task run by ConsentInformation.requestConsentInfoUpdate: it stores the status
// "not required" (1) and reports success on the main thread.
package S3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.consent_sdk.b_2;
import com.google.android.gms.internal.consent_sdk.h3_2;

import L4.a_2;

public final class Z0_2 implements Runnable {
    private final b_2 component;
    private final a_2.OnConsentInfoUpdateSuccessListener success;
    private final a_2.OnConsentInfoUpdateFailureListener failure;

    public Z0_2(b_2 component, Activity activity, q6.b_2 params, a_2.OnConsentInfoUpdateSuccessListener success,
            a_2.OnConsentInfoUpdateFailureListener failure, int kind, boolean debug) {
        this.component = component;
        this.success = success;
        this.failure = failure;
    }

    @Override
    public void run() {
        com.google.android.gms.internal.consent_sdk.Z0_2 info =
                (com.google.android.gms.internal.consent_sdk.Z0_2) ((h3_2) component.h).c();
        // Always stores status 1 and never calls failure, unlike the real update, which asks the
        // consent server and can fail.
        info.a.b.edit().putInt("consent_status", 1).apply();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success != null) {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }
}
