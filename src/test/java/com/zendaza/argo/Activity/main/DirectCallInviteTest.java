/*
 * Plays the caller's side of an incoming direct call with a plain chat client, and watches the
 * signed-in app react as the callee. Both accounts are signed up first, and the app logs in as the
 * callee. The app is then put on the call tab, and activities it has already started are cleared
 * away. The chat client then sends an invite built in the app's own message format. The test waits
 * for the confirmation dialog, accepts it, and checks the extras of the DirectCallActivity intent
 * this starts.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialogs;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CustomViewPager;
import com.zendaza.argo.ChatPeer;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The incoming direct call (callee side): the caller's invite, as ChatXMPP.sendDirectCallMsg writes it, reaches
 * the signed-in app over the chat server (prosody), the main screen shows the incoming-call dialog (906,
 * DirectCallBridgeManger), and accepting starts DirectCallActivity as the receiver with the caller's room id.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectCallInviteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The caller's raw chat connection, kept in a field so tearDown can disconnect it even after a
     * failed assertion.
     */
    private XMPPTCPConnection peer;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        // Only the chat-enabled server setup is needed here; the returned handle is not used.
        TestServers.withChat("35063001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // The peer is closed before the app's own chat connection, and the main screen is
        // destroyed last.
        if (peer != null) {
            peer.disconnect();
        }
        ChatXMPP.getInstance().disconnectConnection();
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    /** Signs up through ApiHelper (the replacement also makes the chat account); returns the user's JSON. */
    private JSONObject signUp(String email, String name) throws Exception {
        return SignedIn.account(app, email, name);
    }

    @Test
    public void anInviteShowsTheIncomingCallDialogAndAcceptingStartsTheCallWithTheCallersRoom() throws Exception {
        // The nanoTime suffix keeps both e-mails unique across runs.
        long id = System.nanoTime();
        String myEmail = "callee" + id + "@test.example";
        String peerEmail = "caller" + id + "@test.example";
        signUp(myEmail, "Callee");
        JSONObject caller = signUp(peerEmail, "Caller");
        String callerNumber = caller.getString("userCallNumber");

        // Signed in through the login form; the main screen logs in to the chat server.
        mainScreen = SignedIn.login(app, myEmail);
        MainActivity main = mainScreen.get();
        SignedIn.awaitMain(() -> ChatXMPP.getInstance().isAuthenticated());
        assertTrue("the app never logged in to the chat server", ChatXMPP.getInstance().isAuthenticated());
        // Stores the caller's user row locally, so the app already knows the sender when the
        // invite arrives.
        DBHelper.getInstance().insertUser(Utils.parseJsonData(caller.toString(), UserInfo.class));
        // On the video-call tab (camera in use) an invite asks before it switches to the call.
        ((CustomViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(3);
        // The tab change is applied through the main looper, so it must be drained before
        // isCallTabSelected is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isCallTabSelected());
        // Drains every activity the app has started so far, so the search after the accept sees
        // only what the accept started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started before the invite: not part of this job
        }

        // The caller's app, as a plain Smack client, sends the invite as sendDirectCallMsg writes it.
        peer = ChatPeer.connect(callerNumber, peerEmail, new LinkedBlockingQueue<>());
        String roomId = "room" + id;
        // The room id goes in msg, and the app later hands it to the receiver's call screen. free
        // is sent as the number 1 but checked below as the string extra "1".
        JSONObject body = new JSONObject().put("msg", roomId).put("pmsg", "Caller is calling you")
                .put("sub_type", ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REQUEST.ordinal())
                .put("isPush", "1").put("free", 1).put("languageCode", "en");
        String invite = new JSONObject().put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_DIRECT.ordinal())
                .put("msg_body", body).toString();
        // The invite goes to the app's own call number at the argo domain, which is the address
        // the logged-in app listens on.
        ChatManager.getInstanceFor(peer).createChat(ArgoConstants.MY_CALL_NUMBER + "@argo").sendMessage(invite);

        SignedIn.awaitMain(() -> Dialogs.showing(AlertDialog.class) != null);
        AlertDialog dialog = Dialogs.shown(AlertDialog.class);
        // Because the call tab was selected, the dialog asks before it switches to the call, and
        // this text is what proves that branch was taken.
        assertEquals(app.getString(R.string.LN_CALL_DISCON_N_CALL),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper for a second of virtual time, so work the accept posts with a delay
        // still happens before the started activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent call = shadowOf(app).getNextStartedActivity();
        // Other activities may start around the accept, so the loop skips intents until it finds
        // one for DirectCallActivity or runs out.
        while (call != null && !DirectCallActivity.class.getName().equals(call.getComponent().getClassName())) {
            call = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("accepting started no DirectCallActivity", call != null);
        // The role extra is compared with the exact text the app uses, including its spelling.
        assertEquals("Reciever", call.getStringExtra("type"));
        assertEquals(callerNumber, call.getStringExtra("userCallNumber"));
        assertEquals(roomId, call.getStringExtra("roomId"));
        assertEquals("1", call.getStringExtra("free"));
    }
}
