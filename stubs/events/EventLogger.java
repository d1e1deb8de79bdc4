// Stand-in for the Facebook SDK's InternalAppEventsLogger (Meta app events are not rebuilt here): events go through
// the AppEventsLogger stand-in.
package events;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class EventLogger {
    private final AppEventsLogger logger;
    public final String gaMeasurementId;

    public EventLogger(Context context, String gaMeasurementId) {
        this.logger = AppEventsLogger.newLogger(context);
        this.gaMeasurementId = gaMeasurementId;
    }

    public void logEvent(String eventName, Bundle params) {
        logger.logEvent(eventName, params);
    }
}
