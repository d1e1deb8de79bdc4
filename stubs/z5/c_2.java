// Stand-in for the User Messaging Platform (UMP) ads-consent SDK, which is not rebuilt here: the consent check
// answers "not required" and no form is shown, so the app goes on to its next step.
// This type stands for the consent form provider (never reached: no form is built); it yields an empty form.
package z5;

import com.google.android.gms.internal.consent_sdk.E2_2;
import com.google.android.gms.internal.consent_sdk.h3_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.m_2;

public final class c_2 implements h3_2.Source {
    public c_2(E2_2 context, h3_2 consentInfo, h3_2 contextProvider, h3_2 backgroundExecutor, E2_2 config, m_2 creator,
            h3_2 sharedPrefs) {
    }

    @Override
    public Object c() {
        return new k_2();
    }
}
