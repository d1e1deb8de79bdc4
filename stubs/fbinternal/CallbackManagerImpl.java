// Stand-in for the Facebook SDK's CallbackManagerImpl (Facebook sign-in is not rebuilt here): the
// request-code tables of activity-result callbacks.
package fbinternal;

import java.util.HashMap;

import fbsdk.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {
    public static final HashMap staticCallbacks = new HashMap();
    public static final Object lock = new Object();

    public final HashMap callbacks = new HashMap();
}
