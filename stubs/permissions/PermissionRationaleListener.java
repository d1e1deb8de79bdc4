// Stand-in for a library-internal listener handed one pending message (origin not identified; not rebuilt here).
package permissions;

import messages.PendingMessage;

public interface PermissionRationaleListener {
    void deliver(PendingMessage message);
}
