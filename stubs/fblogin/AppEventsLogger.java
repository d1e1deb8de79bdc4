// Stand-in for the Facebook SDK's LoginLogger (Facebook sign-in is not rebuilt here): builds the
// login event bundle and holds the app-events logger the login events go to.
package fblogin;

import android.content.Context;
import android.os.Bundle;

import app.transcode.DispatchHolder;

public class AppEventsLogger {
    public final String facebookVersion = null;
    public final DispatchHolder dispatchHolder;

    public AppEventsLogger(Context context) {
        this.dispatchHolder = new DispatchHolder(0, new appevents.EventLogger(context));
    }

    public static Bundle createLoginBundle(String authId) {
        Bundle bundle = new Bundle();
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        bundle.putString("0_auth_logger_id", authId);
        bundle.putString("3_method", "");
        bundle.putString("2_result", "");
        bundle.putString("5_error_message", "");
        bundle.putString("4_error_code", "");
        bundle.putString("6_extras", "");
        return bundle;
    }
}
