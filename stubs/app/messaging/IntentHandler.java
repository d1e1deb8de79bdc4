// Stand-in for Firebase Messaging's EnhancedIntentService intent handler (Firebase internal under an invented name).
package app.messaging;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
