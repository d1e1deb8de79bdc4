/*
 * Checks buying tokens in PurchaseActivity against the in-process billing layer (ViewUpdater,
 * MyBillingImpl) and the test API server. setUp resets the billing store and state, signs up a
 * fresh account and zeroes both the token balance and the stored resend records. Each test opens
 * the shop and waits for the product list. A purchase is paid only if payNextPurchase was called
 * first, and accepted by the server only if confirmStoreOrder named that order. The await helper
 * turns the main looper while the tests watch the balance, the owned purchases, the billing state
 * and the resend records.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.Billing.MyBillingImpl;
import com.zendaza.argo.Utils.Billing.PurchaseResendRules;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import billing.ViewUpdater;
import stubs.server.ArgoServer;

/** Buying tokens: the shop, Play Billing's stand-in and the receipt post to the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The API server returned in setUp; tests use it to confirm store orders, so a receipt's check
     * succeeds.
     */
    private ArgoServer server;

    /** The request runs on a real I/O thread and billing answers on the main looper: turn both until done. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A freshly signed-up account, logged in the way LoginActivity leaves the app. */
    private void login() throws Exception {
        // The static access token is cleared before the account is made, so nothing from an
        // earlier test's login carries into this one.
        ArgoConstants.ACCESS_TOKEN = null;
        // System.nanoTime makes the e-mail unique, so every test signs up a new account.
        JSONObject user = SignedIn.account(app, "shop" + System.nanoTime() + "@test.example", "Shopper");
        // Sets the same static call number, user info and login state that a login through
        // LoginActivity would.
        ArgoConstants.setMyCallNumber(user.getString("userCallNumber"));
        ArgoConstants.setMyUserInfo(Utils.parseJsonData(user, UserInfo.class));
        ArgoConstants.getArgoStateMgr().setLogin();
    }

    @Before
    public void setUp() throws Exception {
        server = TestServers.api();
        // Resets the billing store, the billing state and the resend records, so a purchase left
        // owned by one test is not resent in another.
        ViewUpdater.resetStore();
        MyBillingImpl.IAB_CURRENT_STATE = MyBillingImpl.E_BILLING_STEP.IAB_00_STATE_IDLE;
        login();
        Utils.putSharedPrefInt(app.getString(R.string.pref_remain_token), 0);
        Utils.putSharedPrefString("billing_resend_records", "");
    }

    private PurchaseActivity openShop() throws Exception {
        // The product buttons appear only once the product list has loaded, so the shop is
        // returned only after the first one exists.
        final ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        final PurchaseActivity shop = controller.get();
        await("the product list", () -> shop.findViewById(R.id.token_purchase_btn1) != null);
        return shop;
    }

    private int balance() {
        return Utils.getSharedPrefInt(app.getString(R.string.pref_remain_token));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theShopListsTheSixProductsWithTheirPrices() throws Exception {
        PurchaseActivity shop = openShop();
        int[] prices = {R.id.token_count1, R.id.token_count2, R.id.token_count3, R.id.token_count4,
                R.id.token_count5, R.id.token_count6};
        int[] amounts = {R.id.token_desc1, R.id.token_desc2, R.id.token_desc3, R.id.token_desc4,
                R.id.token_desc5, R.id.token_desc6};
        String[] expectedPrices = {"$4.99", "$9.99", "$19.99", "$34.99", "$44.99", "$69.99"};
        // Token amounts are shown with grouping separators (1,200), while prices come with their
        // currency sign.
        String[] expectedAmounts = {"500", "1,200", "2,500", "4,500", "6,000", "10,000"};
        for (int i = 0; i < 6; i++) {
            assertEquals(expectedPrices[i], text(shop, prices[i]));
            assertEquals(expectedAmounts[i], text(shop, amounts[i]));
        }
        // The header shows the balance of 0 that setUp stored.
        assertEquals("0", text(shop, R.id.menu_token_count));
    }

    @Test
    public void anUnpaidPurchaseLeavesTheBalanceAndShowsTheAppsMessage() throws Exception {
        PurchaseActivity shop = openShop();
        // No payNextPurchase call precedes this tap, so the purchase goes unpaid. The balance, the
        // owned purchases and the billing state must all stay as they were.
        shop.findViewById(R.id.token_purchase_btn3).performClick();
        await("the help dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(app.getString(R.string.LN_CASH_ISSUE)));
        assertEquals(0, balance());
        assertEquals("0", text(shop, R.id.menu_token_count));
        assertTrue(ViewUpdater.getOwnedPurchases().isEmpty());
        assertEquals(MyBillingImpl.E_BILLING_STEP.IAB_00_STATE_IDLE, MyBillingImpl.IAB_CURRENT_STATE);
        // its button closes the shop
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aPaidPurchaseIsSentCreditedAndConsumed() throws Exception {
        PurchaseActivity shop = openShop();
        // The order is paid before the tap, and the server is told to accept it for argo1200, the
        // 1,200-token product behind button 2.
        String order = payNextPurchase();
        server.confirmStoreOrder(order, "argo1200");
        shop.findViewById(R.id.token_purchase_btn2).performClick();
        // Done means the billing state is back to idle, the 1,200 tokens are credited and the
        // purchase is consumed, so none is left owned.
        await("the consume", () -> MyBillingImpl.IAB_CURRENT_STATE == MyBillingImpl.E_BILLING_STEP.IAB_00_STATE_IDLE
                && balance() == 1200 && ViewUpdater.getOwnedPurchases().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1,200", text(shop, R.id.menu_token_count));
        // The shop sets result code 2031 after a credited purchase.
        assertEquals(2031, shadowOf(shop).getResultCode());
    }

    /** The test's own call: the store stand-in answers the next purchase paid under a new order id. */
    private static String payNextPurchase() {
        // nanoTime makes each order id new, so the resend records of different orders do not
        // collide.
        String order = "GPA.order-" + System.nanoTime();
        ViewUpdater.setNextPurchasePaid(order);
        return order;
    }

    /**
     * Buys button 1's product with a paid order the server does not accept. The flow ends idle
     * with the purchase still owned: exactly one purchase, with no tokens credited.
     */
    private void buyRefused(Activity shop) throws Exception {
        shop.findViewById(R.id.token_purchase_btn1).performClick();
        await("the refused post", () -> MyBillingImpl.IAB_CURRENT_STATE == MyBillingImpl.E_BILLING_STEP.IAB_00_STATE_IDLE
                && !ViewUpdater.getOwnedPurchases().isEmpty());
        assertEquals(0, balance());
        assertEquals(1, ViewUpdater.getOwnedPurchases().size());
        shop.finish();
    }

    @Test
    public void aRefusedReceiptIsKeptAndResentAsTheResendRulesSay() throws Exception {
        // paid at the store, but the server's check does not accept the receipt (406): kept unconsumed, not recorded
        String order = payNextPurchase();
        buyRefused(openShop());
        // A first refusal leaves the resend records empty; the receipt is only kept as an owned
        // purchase.
        assertEquals("", Utils.getSharedPrefString("billing_resend_records", ""));

        // the next visit resends it; refused again, it is recorded as 406 (next try after 1 h) and consumed
        openShop();
        // The next shop visit resends the kept receipt. On a second refusal it is recorded under
        // its order id and consumed, so the wait needs both.
        await("the recorded resend", () -> PurchaseResendRules.parse(
                Utils.getSharedPrefString("billing_resend_records", "")).containsKey(order)
                && ViewUpdater.getOwnedPurchases().isEmpty());
        Map<String, PurchaseResendRules.Entry> records =
                PurchaseResendRules.parse(Utils.getSharedPrefString("billing_resend_records", ""));
        // Status 406 with count 1: one recorded refusal of this order.
        assertEquals(406, records.get(order).status);
        assertEquals(1, records.get(order).count);
        assertEquals(0, balance());

        // a kept receipt that the store has confirmed meanwhile is credited and consumed on the resend
        String accepted = payNextPurchase();
        // This order is refused at purchase time because it is not yet confirmed. Confirming it
        // afterwards for argo500 lets the next visit's resend credit 500 tokens and consume it.
        buyRefused(openShop());
        server.confirmStoreOrder(accepted, "argo500");
        openShop();
        await("the credited resend", () -> balance() == 500 && ViewUpdater.getOwnedPurchases().isEmpty()
                && MyBillingImpl.IAB_CURRENT_STATE == MyBillingImpl.E_BILLING_STEP.IAB_00_STATE_IDLE);
    }
}
