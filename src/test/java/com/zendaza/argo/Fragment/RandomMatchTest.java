/*
 * Runs three end-to-end scenarios in which the signed-in app and a MatchPeer meet through the
 * signalling server: chat then pass, report, and gift. Each test creates two fresh accounts and
 * signs the app in, optionally turning blur off from the drawer. It then clears
 * CASH_KEY_SEARCH_TIME and taps the preview's hand image to start a search. Only then does it
 * create the peer with its own profile and filter, so the server pairs the two. Waiting runs the
 * main looper with its clock moving in 20 ms steps while real threads and servers work.
 */
package com.zendaza.argo.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Dialog.ReportDialog;
import com.zendaza.argo.Dialogs;
import com.zendaza.argo.MatchPeer;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Utils;

import billing.ViewUpdater;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

/**
 * Random matching through the call tab: the app searches from its preview page, the signalling server pairs
 * it with another phone (MatchPeer), the call page connects over the stand-in engine and records the match in
 * HistoryTable; a chat line crosses the data channel both ways, a swipe to the next page passes, a report from
 * the call page posts to user/{me}/report/{peer}, and a gift is bought for, spent and sent over the data channel.
 */
@RunWith(RobolectricTestRunner.class)
// by name: the passing test runs last, as the app keeps its new search open after its screen is gone
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RandomMatchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainScreen;
    /**
     * Set inside matched, so it stays null when a test fails before pairing; tearDown checks for
     * that.
     */
    private MatchPeer peer;

    @Before
    public void setUp() throws Exception {
        TestServers.api();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            // The peer is closed before the activity is torn down.
            peer.close();
        }
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    /** Runs the main looper, its clock in step, while the app's threads, the servers and the peer work, up to 20 s. */
    private static void until(String what, SignedIn.Condition condition) throws Exception {
        // 1000 rounds of 20 ms make the 20 s. idleFor also advances the looper clock, so delayed
        // posts such as the gift tap's 500 ms pause come due. The final check names what timed
        // out.
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out waiting for " + what, condition.met());
    }

    /** The call page on the screen now. */
    private static CallFragment callPage(CallPagerFragment callTab) {
        // Uses the pager's current page rather than a fixed index, because passing moves the
        // pager.
        return (CallFragment) callTab.mPagerAdapter.getItem(callTab.mViewPager.getCurrentItem());
    }

    /**
     * Signs in, searches from the call tab's preview page and lets another phone (in the region of the app's filter)
     * search next; returns the call tab once the match is connected, its data channel open and in HistoryTable.
     * With blurOff the drawer's blur switch is turned off first, so that the call page shows its data-channel buttons.
     */
    private CallPagerFragment matched(String peerNumber, String email, boolean blurOff) throws Exception {
        mainScreen = SignedIn.login(app, email);
        if (blurOff) {
            ((CompoundButton) mainScreen.get().findViewById(R.id.main_drawer_blurry_option_switch)).performClick();
            until("the blur-off question", () -> Dialogs.showing(androidx.appcompat.app.AlertDialog.class) != null);
            Dialogs.shown(androidx.appcompat.app.AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ViewPager tabs = mainScreen.get().findViewById(R.id.main_view_pager);
        CallPagerFragment callTab = (CallPagerFragment) ((MainActivity.SectionsPagerAdapter) tabs.getAdapter()).getItem(3);
        // Cleared before the tap so that isDataInserted below reports this search, not an earlier
        // one.
        DataCash.getInstance().remove(DataCashKeys.CASH_KEY_SEARCH_TIME);
        until("the preview page", () -> callTab.getView() != null && callTab.getView().findViewById(R.id.hand_image) != null);
        callTab.getView().findViewById(R.id.hand_image).performClick();
        until("the app's search", () -> DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_SEARCH_TIME));
        // The peer is created only after the app's search is recorded, so the app is already
        // waiting when the peer searches.
        peer = new MatchPeer(peerNumber,
                new JSONObject().put("birthYear", "1990").put("genderCode", "F").put("countryCode", "KR").put("os", "ANDROID"),
                new JSONObject().put("age", "00").put("genderCode", "A").put("regionId", "AA"));
        // A message of type 16 reaching the peer shows that the data channel is open.
        until("the app's level over the data channel", () -> peer.first(16) != null);
        // The HistoryTable row arrives on its own, so both waits are needed before the call tab is
        // returned.
        until("the match in HistoryTable", () -> DBHelper.getInstance().getJoinedHistoryUser(peerNumber) != null);
        return callTab;
    }

    private String[] accounts(String peerName) throws Exception {
        long id = System.nanoTime();
        String email = "match" + id + "@test.example";
        SignedIn.account(app, email, "Mia");
        // One nanoTime is shared by both addresses, keeping the pair unique per test. Only the
        // peer's call number is kept from its sign-up.
        return new String[]{email, SignedIn.account(app, "peer" + id + "@test.example", peerName).getString("userCallNumber")};
    }

    @Test
    public void theAppIsMatchedWithAnotherPhoneAChatLineCrossesAndPassingEndsTheMatch() throws Exception {
        String[] account = accounts("Pia");
        CallPagerFragment callTab = matched(account[1], account[0], false);
        String peerNumber = account[1];
        assertEquals("Pia", DBHelper.getInstance().getJoinedHistoryUser(peerNumber).getUserInfo().getUserName());
        assertEquals(peerNumber, DBHelper.getInstance().getJoinedHistoryUser(peerNumber).getUserInfo().getUserCallNumber());

        // A line typed on the call page reaches the other phone; its answer shows on the call page.
        View page = callPage(callTab).getView();
        ((EditText) page.findViewById(R.id.call_chat_edit_text)).setText("hello from the app");
        page.findViewById(R.id.btn_send_message).performClick();
        until("the chat line on the other phone", () -> peer.first(0) != null);
        // The app's chat line arrives at the peer as type 0, with the text in Msg.
        assertEquals("hello from the app", peer.first(0).getString("Msg"));
        // The peer answers in the same shape: MType 0 with Msg, Trans and Lang.
        peer.send(new JSONObject().put("MType", 0).put("Msg", "hello from the peer").put("Trans", "").put("Lang", "en"));
        until("the peer's line on the call page", () ->
                "hello from the peer".equals(((TextView) page.findViewById(R.id.call_recv_chat_up)).getText().toString()));

        // Passing (a swipe to the next call page) ends the match: the other phone gets bye and the app searches again.
        DataCash.getInstance().remove(DataCashKeys.CASH_KEY_SEARCH_TIME);
        // Moving the call pager to index 2 is the swipe to the next call page.
        callTab.mViewPager.setCurrentItem(2, true);
        until("bye on the other phone", () -> peer.bye);
        until("the next search", () -> DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_SEARCH_TIME));
        // No error may have been recorded on the peer during the whole exchange.
        assertNull(peer.error);
    }

    @Test
    public void aReportFromTheCallPagePostsToTheReportAddressOfThePeer() throws Exception {
        String[] account = accounts("Rex");
        CallPagerFragment callTab = matched(account[1], account[0], false);
        View page = callPage(callTab).getView();
        until("the report button", () -> page.findViewById(R.id.report_btn).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.report_btn).performClick();
        until("the report dialog", () -> Dialogs.showing(ReportDialog.class) != null);
        // Choosing the video reason submits the report with no separate confirm step.
        Dialogs.shown(ReportDialog.class).findViewById(R.id.report_reason_video).performClick();
        // Kept by the app once user/{me}/report/{peer} answers success.
        until("the report accepted", () -> DataCash.getInstance().<HashMap<String, String>>get(DataCashKeys.CASH_KEY_REPORT_USER_LIST)
                .containsKey(account[1]));
    }

    /** The newest showing AlertDialog whose message is the app's string messageId, or null. */
    private AlertDialog alert(int messageId) {
        // Only the newest showing dialog is checked, so an alert with the right text lying behind
        // a newer one gives null.
        AlertDialog dialog = Dialogs.showing(AlertDialog.class);
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message != null && app.getString(messageId).equals(message.getText().toString()) ? dialog : null;
    }

    @Test
    public void aGiftWithoutTokensOffersTheShopAndOneBoughtThereIsSpentAndReachesThePeer() throws Exception {
        String[] account = accounts("Gia");
        CallPagerFragment callTab = matched(account[1], account[0], true);
        View page = callPage(callTab).getView();
        until("the gift button", () -> page.findViewById(R.id.btn_gift).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_gift).performClick();
        RecyclerView gifts = page.findViewById(R.id.gift_recycler_view);
        until("the gift list", () -> gifts.findViewHolderForAdapterPosition(0) != null);
        View tenTokens = gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wizard_item_view);

        // Without tokens the gift opens the app's purchase alert, whose shop buys 500 (the store stand-in paid).
        tenTokens.performClick();
        until("the purchase alert", () -> alert(R.string.LN_CASH_NEED) != null);
        // The alert's positive button opens the shop inside the call.
        alert(R.string.LN_CASH_NEED).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A unique order id is registered twice before the shop button is tapped: the billing side
        // is told the next purchase is paid with it, and the API server records it as a confirmed
        // argo500 order.
        String order = "GPA.order-" + System.nanoTime();
        ViewUpdater.setNextPurchasePaid(order);
        TestServers.api().confirmStoreOrder(order, "argo500");
        until("the call's shop", () -> Dialogs.showing(PurchaseDialog.class) != null);
        Dialogs.shown(PurchaseDialog.class).findViewById(R.id.token_purchase_btn1).performClick();
        // The balance goes from 0 to 500 after the purchase.
        until("the bought tokens", () -> Utils.getSharedPrefInt(app.getString(R.string.pref_remain_token), 0) == 500);
        // No gift may have reached the peer while the tokens were missing.
        assertNull(peer.first(1));

        // With tokens (and the tap's 500 ms pause over) the gift asks once, is spent on the server and reaches the peer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tenTokens.performClick();
        until("the gift confirmation", () -> alert(R.string.LN_CALL_GIFT_GUIDE) != null);
        alert(R.string.LN_CALL_GIFT_GUIDE).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("the gift on the other phone", () -> peer.first(1) != null);
        // The gift reaches the peer as type 1, carrying Gift T0000010 and Amount 10. The balance
        // then drops from 500 to 490.
        assertEquals("T0000010", peer.first(1).getString("Gift"));
        assertEquals("10", peer.first(1).getString("Amount"));
        until("the balance after the gift", () -> Utils.getSharedPrefInt(app.getString(R.string.pref_remain_token), 0) == 490);
    }
}
