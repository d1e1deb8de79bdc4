/* Stand-in for Dagger's InstanceFactory over the application context (library internal, not rebuilt here). */
package contexts;

import android.content.Context;

import provide.Provider;

public class ContextInstance implements Provider {
    public final Context context;

    public ContextInstance(Context context) {
        this.context = context;
    }

    @Override
    public Object get() {
        return context;
    }
}
