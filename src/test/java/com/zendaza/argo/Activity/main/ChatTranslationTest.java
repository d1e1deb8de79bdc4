/*
 * Checks the translated send end to end. The peer account is signed up with "es" as its language,
 * the app logs in as the other account, and the peer is saved as a friend and connected over
 * Smack. A message typed into the chat screen is read back from the peer's queue, and its original
 * and translation are compared with fixed text. The chat screen's row is then checked to hold both
 * parts joined. Both connections are closed in tearDown.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.ChatPeer;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The translated send: a message to a friend who speaks another language goes out as the original, U+11A0 and its
 * translation (the Google Translate stand-in hands on to apertium); the friend is a plain Smack client on prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTranslationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned once the peer connects; the null check in tearDown covers a failure before that.
     */
    private XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        TestServers.withChat("35260001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        ChatXMPP.getInstance().disconnectConnection();
    }

    @Test
    public void anEnglishMessageToASpanishSpeakingFriendGoesOutWithItsTranslation() throws Exception {
        long id = System.nanoTime();
        String myEmail = "trme" + id + "@test.example";
        String peerEmail = "trpeer" + id + "@test.example";
        SignedIn.account(app, myEmail, "Me");
        // The extra "es" argument gives this account Spanish as its language.
        JSONObject peerUser = SignedIn.account(app, peerEmail, "Amiga", "es");
        String peerNumber = peerUser.getString("userCallNumber");
        SignedIn.login(app, myEmail);
        SignedIn.awaitMain(() -> ChatXMPP.getInstance().isAuthenticated());

        // the friend, as the friends sync stores her, and logged in to the chat server as her app would be
        ChatPeer.saveFriend(peerUser);
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        // saveFriend comes first, so the friend is stored before the peer connects and anything is
        // sent.
        peer = ChatPeer.connect(peerNumber, peerEmail, inbox);

        Intent open = new Intent(app, ChatDialogActivity.class).putExtra("userCallNumber", peerNumber);
        ActivityController<ChatDialogActivity> screen = Robolectric.buildActivity(ChatDialogActivity.class, open).setup();
        ChatDialogActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("I like the blue car.");
        chat.findViewById(R.id.btn_send_message).performClick();
        // The send waits on a translation before it goes out, so the main looper keeps running
        // until the peer's queue has something.
        SignedIn.awaitMain(() -> !inbox.isEmpty());

        Message received = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("the friend received nothing", received);
        // the chat message carries the original and, apart, its translation; the screen keeps both joined by U+11A0
        JSONObject body = new JSONObject(received.getBody()).getJSONObject("msg_body");
        assertEquals("I like the blue car.", body.getString("msg"));
        // Compared as exact text, so the translation must come back word for word; "tmsg" holds it
        // apart from "msg".
        assertEquals("Me gusta el coche azul.", body.getString("tmsg"));
        // Locally the row keeps one string: the original, U+11A0, then the translation.
        assertEquals("I like the blue car.\u11A0Me gusta el coche azul.", chat.mChatAdapter.getItem(0).getMsg());
        screen.pause().stop().destroy();
    }
}
