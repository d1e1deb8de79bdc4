/* Stand-in for Retrofit's Call as a suspending adapter sees it (library internal, not rebuilt here). */
package http;

public interface HttpCall {
}
