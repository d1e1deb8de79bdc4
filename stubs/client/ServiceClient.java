/* Stand-in for a GMS API client (library internal, not rebuilt here). */
package client;

public interface ServiceClient {
    Object getService();
}
