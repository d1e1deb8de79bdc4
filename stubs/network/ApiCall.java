/* Stand-in for Retrofit's Call (library internal, not rebuilt here). */
package network;

public interface ApiCall {
}
