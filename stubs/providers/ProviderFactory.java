// Stand-in for AndroidX Credential Manager's CredentialProviderFactory (Google sign-in is not rebuilt
// here): the one provider here is the stand-in FrameworkCredentialProvider. The three-argument form stands in
// for the Firebase component factory that app/bridge/TaggedAdapter wires (library internal): it only holds its parts.
package providers;

import android.content.Context;

import credentials.CredentialProvider;
import credentials.FrameworkCredentialProvider;

public class ProviderFactory {
    private final Context context;

    public ProviderFactory(int flags, Context context) {
        this.context = context;
    }

    public ProviderFactory(int kind, Object schemaFactory, Object adapter) {
        this.context = null;
    }

    public CredentialProvider getBestAvailableProvider() {
        return context != null ? new FrameworkCredentialProvider(context) : null;
    }
}
