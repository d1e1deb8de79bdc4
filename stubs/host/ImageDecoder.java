/* Stand-in for the Facebook SDK's WebDialog.OnCompleteListener (not rebuilt here). */
package host;

import android.os.Bundle;

import facebook.FacebookException;

public interface ImageDecoder {
    void onDialogComplete(Bundle values, FacebookException error);
}
