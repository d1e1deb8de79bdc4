// Stand-in for the Facebook SDK's FacebookSdk logging-behaviour set (Meta SDK internal under an invented name).
package platform;

import java.util.HashSet;

public final class ContextHolder {
    public static final HashSet flags = new HashSet();

    private ContextHolder() {
    }
}
