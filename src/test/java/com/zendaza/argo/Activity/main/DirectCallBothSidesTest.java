/*
 * Runs a complete direct call between two app instances and checks it from the caller's side. The
 * callee runs as a separate process, and its progress reaches the test only as text lines
 * collected in calleeLines. The test first signs up both accounts and waits for the callee process
 * to report it is ready. It then signs the caller in, credits tokens through a confirmed store
 * order, and opens the caller's call screen. Each later step waits for a matching callee line, or
 * for the caller's screen or server balance to change.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.R;
import com.zendaza.argo.SecondPhone;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DataCash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ArgoServer;

/**
 * A direct call between two phones: this JVM is the caller's app, SecondPhone (a JVM of its own) the callee's.
 * The caller's DirectCallActivity asks the signalling server for a room and invites the callee over the chat server;
 * the callee's app shows the incoming-call dialog, accepts, and its DirectCallActivity joins the same room. The two
 * stand-in media engines link across a loopback socket: both screens connect, the caller's P005 is spent on the
 * server, and a chat line crosses the data channel from the caller to the callee.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectCallBothSidesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared with SecondPhone, which appends lines while the test thread reads them, so the list
     * has to tolerate concurrent writes and reads.
     */
    private final List<String> calleeLines = new CopyOnWriteArrayList<>();
    private ArgoServer server;
    private Process callee;
    private ActivityController<MainActivity> mainScreen;
    private ActivityController<DirectCallActivity> callScreen;

    @Before
    public void setUp() throws Exception {
        // The returned server handle is kept because the test later confirms a store order on it.
        server = TestServers.withChat("35064001");
        // Both permissions are granted up front, so the call screen finds camera and microphone
        // access already in place.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // The callee process is destroyed first, so it is stopped even if a later teardown step
        // throws.
        if (callee != null) {
            callee.destroy();
        }
        if (callScreen != null) {
            callScreen.pause().stop().destroy();
        }
        ChatXMPP.getInstance().disconnectConnection();
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    @Test
    public void aCallConnectsBothPhonesInOneRoomSpendsItsTokensAndCarriesAChatLine() throws Exception {
        // The nanoTime suffix makes both e-mails new on every run, so sign-up never meets an
        // account made by an earlier run.
        long id = System.nanoTime();
        String callerEmail = "dcaller" + id + "@test.example";
        String calleeEmail = "dcallee" + id + "@test.example";
        SignedIn.account(app, callerEmail, "Cara");
        // Only the callee's call number is needed, because the caller's intent uses it to address
        // the callee.
        String calleeNumber = SignedIn.account(app, calleeEmail, "Cole").getString("userCallNumber");
        callee = SecondPhone.start(calleeEmail, calleeLines);
        // SecondPhone.line returns the first collected line that starts with the given text, or
        // null if none arrives within the limit.
        assertNotNull("the callee's phone never got ready: " + calleeLines, SecondPhone.line(calleeLines, "ARGO second ready", 120));

        mainScreen = SignedIn.login(app, callerEmail);
        // The credit request below needs the main screen to have logged in to chat and cached the
        // server info, so the test waits for both.
        SignedIn.awaitMain(() -> ChatXMPP.getInstance().isAuthenticated()
                && DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_SERVER_INFO));
        // The caller holds 500 tokens: a store order that the store confirmed, its receipt posted as the shop posts it.
        String order = "GPA.direct-" + id;
        // The order is confirmed on the server before its receipt is posted, so the purchase call
        // below finds a confirmed order to credit.
        server.confirmStoreOrder(order, "argo500");
        RequestParams receipt = new RequestParams();
        receipt.add("storeOrderId", order);
        receipt.add("productId", "argo500");
        receipt.add("purchaseToken", "token-" + id);
        SignedIn.Answer credited = new SignedIn.Answer(app);
        ApiHelper.getInstance().purchaseToken(receipt, credited, mainScreen.get());
        // Blocks until the purchase callback has run; only then is the balance read.
        credited.await();
        assertEquals(500, balance());
        // What BaseActivity.procDirectCall starts for a friend's call (PaidDirectCallTest).
        Intent intent = new Intent(app, DirectCallActivity.class).putExtra("type", "Caller")
                .putExtra("userCallNumber", calleeNumber).putExtra("languageCode", "en").putExtra("tokenId", "P005");
        // setup() drives the activity through create, start and resume, and that is what starts
        // the outgoing call.
        callScreen = Robolectric.buildActivity(DirectCallActivity.class, intent).setup();

        String answered = SecondPhone.line(calleeLines, "ARGO second call", 90);
        assertNotNull("the callee never reached the call screen: " + calleeLines, answered);
        // roomId is a static field set by the caller's call screen. It must be non-null here, and
        // the caller's screen must still be open.
        assertTrue(DirectCallActivity.roomId != null && !callScreen.get().isFinishing());
        // The callee's line carries its role and room id, so an exact match proves both phones
        // joined the same room.
        assertEquals("ARGO second call Reciever " + DirectCallActivity.roomId + " on screen", answered);

        // the callee accepted on its call screen: both screens connect, and the caller pays the call's P005 (50 tokens) on the server
        assertEquals(calleeLines.toString(), "ARGO second connected true", SecondPhone.line(calleeLines, "ARGO second connected", 10));
        DirectCallActivity screen = callScreen.get();
        // The connecting text is hidden only once the call has connected, so the test waits for
        // GONE before asserting it.
        SignedIn.awaitMain(() -> screen.findViewById(R.id.connecting_text).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.connecting_text).getVisibility());
        // The balance drops from 500 to 450 when the call's P005 is charged. The spend happens on
        // the server asynchronously, so the test waits for it.
        SignedIn.awaitMain(() -> balance() == 450);
        assertEquals(450, balance());

        ((EditText) screen.findViewById(R.id.call_chat_edit_text)).setText("hello from the caller");
        screen.findViewById(R.id.btn_send_message).performClick();
        // The message is typed and sent on the caller's screen; a callee line with the same text
        // shows it crossed to the other phone.
        assertEquals(calleeLines.toString(), "ARGO second chat hello from the caller", SecondPhone.line(calleeLines, "ARGO second chat", 30));
    }

    /** The caller's token balance on the server replacement (GET user/{me}/token). */
    private int balance() throws Exception {
        // The Answer is created per lookup and await() blocks until the callback returns the body
        // that holds tokenBalances.
        SignedIn.Answer answer = new SignedIn.Answer(app);
        ApiHelper.getInstance().remainTokenLookup(answer);
        return new JSONObject(answer.await().body).getInt("tokenBalances");
    }
}
