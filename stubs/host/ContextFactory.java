/* Stand-in for a datatransport creation-context factory (library internal, not rebuilt here). */
package host;

import contexts.ContextInstance;

public class ContextFactory {
    public final ContextInstance context;

    public ContextFactory(ContextInstance context) {
        this.context = context;
    }
}
