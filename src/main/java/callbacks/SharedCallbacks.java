/*
 * Receives gift success callbacks. The kind is kept from construction, and onSendSuccess passes
 * the used code on to the static CallFragment.onGiftApiResult.
 */
package callbacks;

import com.zendaza.argo.Fragment.CallFragment;
import com.zendaza.argo.Others.GiftTokenManager;

/**
 * Shared listener object; kind selects the target. Kind 5 is the call screen's gift listener, which
 * hands the used gift code to CallFragment once the gift API call succeeded.
 */
public final class SharedCallbacks implements GiftTokenManager.GiftListener {
    public final int kind;

    public SharedCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSendSuccess(String whereUseCode) {
        // The switch has only a default branch, so every kind, not just 5, forwards the code the
        // same way.
        switch (kind) {
            default:
                CallFragment.onGiftApiResult(whereUseCode);
                break;
        }
    }
}
