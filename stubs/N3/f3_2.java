// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the consent form's WebView factory (never reached: no form is built).
package N3;

import com.google.android.gms.internal.consent_sdk.E2_2;
import com.google.android.gms.internal.consent_sdk.f_2;
import com.google.android.gms.internal.consent_sdk.h3_2;

public final class f3_2 {
    public f3_2(E2_2 context, h3_2 contextProvider, h3_2 uiExecutor, f_2 callbacks, E2_2 formProvider, h3_2 backgroundExecutor) {
    }
}
