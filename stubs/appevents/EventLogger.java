// Stand-in for the Facebook SDK's InternalAppEventsLogger (Facebook app events are not rebuilt here):
// events are written to the log only.
package appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class EventLogger {
    public EventLogger(Context context) {
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEvents", eventName + " " + parameters);
    }
}
