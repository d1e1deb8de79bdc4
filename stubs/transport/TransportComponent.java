/* Stand-in for the datatransport runtime's component graph (library internal, not rebuilt here). */
package transport;

import async.TaggedFactory;

import contexts.ContextInstance;

import provide.Provider;

public class TransportComponent {
    public Provider executor;
    public ContextInstance context;
    public Provider backendRegistry;
    public TaggedFactory schemaFactory;
    public Provider store;
    public Provider runtime;
}
