// Stand-in for a Google Mobile Ads SDK internal that is handed a map of values and a context (not rebuilt here):
// a() keeps the last map.
package dramerex;

import android.content.Context;

import java.util.HashMap;

public class cv2 {
    public HashMap last;

    public void a(HashMap values, Context context) {
        last = values;
    }
}
