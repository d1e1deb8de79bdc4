/* Stand-in for the App Set ID client (not rebuilt here): fallback is the client used when the first one fails. */
package appset;

import taskapi.Task;

public abstract class AppSetIdClient {
    public AppSetIdClient fallback;

    public abstract Task getAppSetIdInfo();
}
