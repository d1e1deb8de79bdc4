/*
 * Checks the outgoing paid direct call from a friend's profile. The test stores a friend with
 * ACCEPT status in the local DB and opens UserProfileDialogActivity for that friend. It fetches
 * the token prices and reads the P005 cost. With a balance one below that cost, a tap on the call
 * button must show the purchase prompt and start no call. With a balance equal to the cost, the
 * tap must start DirectCallActivity once the continue alert is confirmed.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zendaza.argo.Base.ArgoConstants.FriendRequestSubType;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The outgoing paid direct call from a friend's profile (BaseActivity.procDirectCall): without enough tokens
 * for P005 the purchase prompt shows and no call starts; with enough, the continue alert starts DirectCallActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidDirectCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFriendCallWithoutEnoughTokensShowsThePurchasePrompt() throws Exception {
        // Fran becomes the callee; the second account, Mina, is created after it, and only Fran is
        // stored as a friend.
        UserInfo friend = SignedIn.user(app, "Fran");
        SignedIn.user(app, "Mina");
        // Storing the user and an accepted friend row in the local DB is what makes the profile
        // screen treat Fran as a friend.
        DBHelper.getInstance().insertUser(friend);
        FriendItem item = new FriendItem();
        item.setFriendUserCallNumber(friend.getUserCallNumber());
        item.setRelationStatus(FriendRequestSubType.ACCEPT.ordinal());
        DBHelper.getInstance().insertFriend(item);

        Intent intent = new Intent(app, UserProfileDialogActivity.class).putExtra("userCallNumber", friend.getUserCallNumber());
        UserProfileDialogActivity profile = Robolectric.buildActivity(UserProfileDialogActivity.class, intent).setup().get();
        // The token prices as the launch sync leaves them (GET token/info).
        DataCash.getInstance().remove(DataCashKeys.CASH_KEY_TOKEN_COST);
        profile.cmd1_4_tokenInfoLookup();
        SignedIn.awaitMain(() -> DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_TOKEN_COST));
        // Reads the P005 price from the cached map; every balance below is set relative to this
        // cost.
        int cost = (Integer) DataCash.getInstance().<java.util.HashMap<String, Integer>>get(DataCashKeys.CASH_KEY_TOKEN_COST).get("P005");
        // Builds the expected prompt text from the cost and the app-name string, formatted as the
        // app does.
        String message = app.getString(R.string.LN_DIRECTCALL_COST, String.valueOf(cost), app.getString(R.string.LN_ARGO));

        // A balance of cost − 1 (for example 29 when P005 costs 30) is not enough, so the tap must
        // show the purchase prompt.
        Utils.putSharedPrefInt(app.getString(R.string.pref_remain_token), cost - 1);
        profile.findViewById(R.id.call_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomConfirmDialog);
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.LN_CASH_NEED), ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(message, ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        // Drains every intent started so far and fails if any of them opens DirectCallActivity.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse(next.toString(), DirectCallActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        prompt.dismiss();

        // A balance equal to the cost must be enough: the call below is expected to start at
        // exactly this amount.
        Utils.putSharedPrefInt(app.getString(R.string.pref_remain_token), cost);
        // Advances the main looper's clock by one second, so the call button accepts a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the button takes taps again after 1 s
        profile.findViewById(R.id.call_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(DirectCallActivity.class.getName(), call.getComponent().getClassName());
        // The call intent must mark this side as the caller, name the friend's call number and
        // carry P005 as the token to charge.
        assertEquals("Caller", call.getStringExtra("type"));
        assertEquals(friend.getUserCallNumber(), call.getStringExtra("userCallNumber"));
        assertEquals("P005", call.getStringExtra("tokenId"));
    }
}
