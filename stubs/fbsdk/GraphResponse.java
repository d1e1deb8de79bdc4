// Stand-in for the Facebook SDK's com.facebook.GraphResponse (Facebook sign-in is not rebuilt here).
package fbsdk;

import org.json.JSONObject;

/**
 * Holds only the JSON object; the SDK's response also carries an error.
 */
public class GraphResponse {
    public final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
