/* Stand-in for Google Sign-In's GoogleSignInOptions (not rebuilt here): a() reads the options from their stored JSON. */
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInOptions {
    public final JSONObject json;

    GoogleSignInOptions(JSONObject json) {
        this.json = json;
    }

    /** fromJsonString */
    public static GoogleSignInOptions a(String json) throws JSONException {
        return json == null ? null : new GoogleSignInOptions(new JSONObject(json));
    }
}
