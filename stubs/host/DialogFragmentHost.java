/* Stand-in for the Facebook SDK's dialog fragment host (not rebuilt here). */
package host;

import android.app.Activity;

public class DialogFragmentHost {
    public Activity activity;

    public Activity getActivity() {
        return activity;
    }
}
