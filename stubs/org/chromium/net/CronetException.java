/* Stand-in for Cronet's CronetException (Cronet is not served; not rebuilt here). */
package org.chromium.net;

import java.io.IOException;

public abstract class CronetException extends IOException {
    protected CronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
