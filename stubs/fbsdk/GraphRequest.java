// Stand-in for the Facebook SDK's com.facebook.GraphRequest (Facebook sign-in is not rebuilt here).
// There is no Graph API here: a GET of the signed-in user's node is answered from the local test
// account whose token the request carries (id, first_name, email); any other request gets a null
// jsonObject. The callback runs on the main looper, as the SDK's executeAsync does.
package fbsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.signin.TestAccounts;

public class GraphRequest {
    public static final Object defaults = null;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback, int flags) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        // The answer is built on the calling thread before this returns, and only the callback is
        // posted. The SDK runs the request in a background task and returns that task.
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || httpMethod != HttpMethod.GET) {
            return null;
        }
        TestAccounts.Account account = TestAccounts.byToken("facebook", accessToken.token);
        if (account == null || !account.id.equals(graphPath)) {
            return null;
        }
        String fields = parameters != null ? parameters.getString("fields", "id") : "id";
        try {
            JSONObject object = new JSONObject();
            for (String field : fields.split(",")) {
                if (field.equals("id")) {
                    object.put("id", account.id);
                } else if (field.equals("first_name")) {
                    object.put("first_name", account.name);
                } else if (field.equals("email") && account.email != null) {
                    object.put("email", account.email);
                }
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
