/* Stand-in for Retrofit's CallAdapter (library internal, not rebuilt here). */
package network;

import java.lang.reflect.Type;

public interface ResponseAdapter {
    Type getType();

    Object createFuture(PendingCall call);
}
