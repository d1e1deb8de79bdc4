/*
 * Stand-in for Firebase Cloud Messaging's receiving service (not rebuilt here): the component the
 * manifest names for com.google.firebase.MESSAGING_EVENT. It takes a push's data payload (msg_type,
 * msg, sender, custom) as the push service would hand it over and passes it on to the app's
 * Service.GcmIntentService, which posts the notification. A test or the start command hands it a
 * payload with deliver(...) (or builds payloadIntent(...) and starts the service itself).
 */
package stubs.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zendaza.argo.Service.GcmIntentService;

public class PushMessagingService extends Service {

    /** The action the push service delivers a message with. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** The data keys GcmIntentService reads. */
    static final String[] PAYLOAD_KEYS = {"msg_type", "msg", "sender", "custom"};

    /** The intent the push service would deliver for one data message; null values are left out. */
    public static Intent payloadIntent(Context context, String msgType, String msg, String sender, String custom) {
        Intent intent = new Intent(context, PushMessagingService.class);
        intent.setAction(ACTION_MESSAGING_EVENT);
        String[] values = {msgType, msg, sender, custom};
        for (int i = 0; i < PAYLOAD_KEYS.length; i++) {
            if (values[i] != null) {
                intent.putExtra(PAYLOAD_KEYS[i], values[i]);
            }
        }
        return intent;
    }

    /** Hands a payload to this service as the push service would. */
    public static void deliver(Context context, String msgType, String msg, String sender, String custom) {
        context.startService(payloadIntent(context, msgType, msg, sender, custom));
    }

    /** The intent that passes a delivered payload on to GcmIntentService (the data keys only). */
    public static Intent toGcmIntent(Context context, Intent push) {
        Intent intent = new Intent(context, GcmIntentService.class);
        for (String key : PAYLOAD_KEYS) {
            String value = push.getStringExtra(key);
            if (value != null) {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            startService(toGcmIntent(this, intent));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
