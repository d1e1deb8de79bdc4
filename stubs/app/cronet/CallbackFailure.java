// Stand-in for Cronet's CallbackExceptionImpl (Cronet is not served; not rebuilt here).
package app.cronet;

import org.chromium.net.CronetException;

public class CallbackFailure extends CronetException {
    public CallbackFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
