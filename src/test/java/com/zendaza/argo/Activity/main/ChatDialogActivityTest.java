package com.zendaza.argo.Activity.main;

import static com.zendaza.argo.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Fragment.ChatRoomFragment;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Others.CustomViewPager;
import com.zendaza.argo.ChatPeer;
import com.zendaza.argo.R;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import com.zendaza.argo.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One-to-one chat and the chat list over the chat server (prosody, started by test.sh): the app is
 * logged in as one account; the other account is a plain Smack client that logs in as the app would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        TestServers.withChat("35030001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        ChatXMPP.getInstance().disconnectConnection();
    }

    /** Signs up through ApiHelper (the replacement also makes the chat account); returns the user's JSON. */
    private JSONObject signUp(String email, String name) throws Exception {
        return SignedIn.account(app, email, name);
    }

    /** Logs in through LoginActivity's form and starts the main screen, which logs in to the chat server. */
    private MainActivity loginAndOpenMain(String email) throws Exception {
        MainActivity main = SignedIn.login(app, email).get();
        await("the app's chat login", () -> ChatXMPP.getInstance().isAuthenticated());
        return main;
    }

    /** The other account on the chat server, collecting the messages that reach it. */
    private BlockingQueue<Message> connectPeer(String callNumber, String email) throws Exception {
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        peer = ChatPeer.connect(callNumber, email, inbox);
        return inbox;
    }

    /** A chat message body as the app's ChatXMPP writes it. */
    private static String chatBody(String text) throws Exception {
        JSONObject body = new JSONObject().put("msg", text).put("pmsg", "Peer");
        return new JSONObject().put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_CHAT.ordinal())
                .put("msg_body", body).toString();
    }

    /** The chat list's rows as the main screen shows them (its chat tab). */
    private static ListView chatList(MainActivity main) {
        ((CustomViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        return (ListView) main.findViewById(R.id.chatting_room_list);
    }

    /** The chat list's row for callNumber showing text as its last message: its position, or -1. */
    private static int rowShowing(MainActivity main, String callNumber, String text) {
        ListView rooms = chatList(main);
        for (int i = 0; rooms != null && rooms.getAdapter() != null && i < rooms.getAdapter().getCount(); i++) {
            ChatRoomFragment.ChatRoomContent row = (ChatRoomFragment.ChatRoomContent) rooms.getAdapter().getItem(i);
            if (callNumber.equals(row.getUserCallNumber()) && text.equals(row.getChat())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void messagesGoBothWaysThroughTheChatServerIntoTheHistoryTheChatScreenAndTheChatList() throws Exception {
        long id = System.nanoTime();
        String myEmail = "chatme" + id + "@test.example";
        String peerEmail = "chatpeer" + id + "@test.example";
        signUp(myEmail, "Me");
        JSONObject peerUser = signUp(peerEmail, "Peer");
        String peerNumber = peerUser.getString("userCallNumber");

        MainActivity main = loginAndOpenMain(myEmail);
        String myNumber = ArgoConstants.MY_CALL_NUMBER;
        ChatPeer.saveFriend(peerUser);
        BlockingQueue<Message> peerInbox = connectPeer(peerNumber, peerEmail);

        // A message from the other account lands in the history and the chat list.
        ChatManager.getInstanceFor(peer).createChat(myNumber + "@argo").sendMessage(chatBody("hi there"));
        await("the chat list row", () -> rowShowing(main, peerNumber, "hi there") != -1);
        ChatContent last = DBHelper.getInstance().getLastChatList().get(peerNumber);
        assertEquals("hi there", last.getMsg());
        assertTrue(last.isRecved());

        // The row opens the chat screen, which shows the history.
        ListView rooms = chatList(main);
        int row = rowShowing(main, peerNumber, "hi there");
        rooms.performItemClick(rooms.getChildAt(row), row, row);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChatDialogActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatDialogActivity> screen = Robolectric.buildActivity(ChatDialogActivity.class, open).setup();
        ChatDialogActivity chat = screen.get();
        assertEquals(1, chat.mChatAdapter.getCount());
        EditText input = (EditText) chat.findViewById(R.id.chat_edit_text);

        // An empty message is neither sent nor kept; a typed one is both.
        chat.findViewById(R.id.btn_send_message).performClick();
        input.setText("hello from the app");
        chat.findViewById(R.id.btn_send_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());

        Message received = peerInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("the other account received nothing", received);
        assertTrue(received.getFrom().startsWith(myNumber + "@argo"));
        JSONObject json = new JSONObject(received.getBody());
        assertEquals(ArgoConstants.MessageType.MESSAGE_TYPE_CHAT.ordinal(), json.getInt("msg_type"));
        assertEquals("hello from the app", json.getJSONObject("msg_body").getString("msg"));
        assertEquals("Me", json.getJSONObject("msg_body").getString("pmsg"));
        assertEquals(2, chat.mChatAdapter.getCount());
        ArrayList<ChatContent> history = DBHelper.getInstance().loadChatArchiveLimited(0, 50, peerNumber);
        assertEquals(2, history.size());
        last = DBHelper.getInstance().getLastChatList().get(peerNumber);
        assertEquals("hello from the app", last.getMsg());
        assertFalse(last.isRecved());

        // An answer while the chat is open shows in it.
        ChatManager.getInstanceFor(peer).createChat(myNumber + "@argo").sendMessage(chatBody("hi back"));
        await("the answer in the chat screen", () -> chat.mChatAdapter.getCount() == 3);
        assertEquals("hi back", chat.mChatAdapter.getItem(2).getMsg());
        assertTrue(chat.mChatAdapter.getItem(2).isRecved());
        assertEquals(3, DBHelper.getInstance().loadChatArchiveLimited(0, 50, peerNumber).size());
        // The day's three rows all show, under one date header (the anchor's own row part).
        ListView rows = (ListView) chat.findViewById(R.id.chat_listview);
        for (int i = 0; i < 3; i++) {
            View line = chat.mChatAdapter.getView(i, null, rows);
            assertEquals(View.VISIBLE, line.getVisibility());
            View header = (View) line.findViewById(R.id.date_anchor_text).getParent();
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, header.getVisibility());
        }

        // Closing the chat hands its result to the main screen, whose list then shows the last message.
        chat.findViewById(R.id.chat_title_back).performClick();
        assertTrue(chat.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        await("the chat list's last message", () -> rowShowing(main, peerNumber, "hi back") != -1);
        assertNull(peerInbox.poll());
        // the screen ends here, so that no later test finds it alive
        screen.pause().stop().destroy();
    }

    @Test
    public void aMessageAfterTheChatScreenEndedWithoutAResultReachesTheChatList() throws Exception {
        long id = System.nanoTime();
        String myEmail = "chatend" + id + "@test.example";
        String peerEmail = "chatendpeer" + id + "@test.example";
        signUp(myEmail, "Me");
        JSONObject peerUser = signUp(peerEmail, "Peer");
        String peerNumber = peerUser.getString("userCallNumber");
        MainActivity main = loginAndOpenMain(myEmail);
        String myNumber = ArgoConstants.MY_CALL_NUMBER;
        ChatPeer.saveFriend(peerUser);
        connectPeer(peerNumber, peerEmail);

        // the system ends the chat screen, so no result reaches the main screen
        Intent open = new Intent(app, ChatDialogActivity.class).putExtra("userCallNumber", peerNumber);
        Robolectric.buildActivity(ChatDialogActivity.class, open).setup().pause().stop().destroy();

        ChatManager.getInstanceFor(peer).createChat(myNumber + "@argo").sendMessage(chatBody("still there?"));
        await("the chat list row", () -> rowShowing(main, peerNumber, "still there?") != -1);
    }

    @Test
    public void aNewMainScreenKeepsTheChatConnectionWhenTheOldOneCloses() throws Exception {
        String myEmail = "chatnew" + System.nanoTime() + "@test.example";
        signUp(myEmail, "Me");
        ActivityController<MainActivity> old = SignedIn.login(app, myEmail);
        await("the app's chat login", () -> ChatXMPP.getInstance().isAuthenticated());

        // a new main screen (as a notification's intent opens it) replaces the old one, which closes after it
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        old.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the chat connection closed with the old screen", ChatXMPP.getInstance().isAuthenticated());
        next.pause().stop().destroy();
    }

    @Test
    public void aMessageTypedWhileTheChatServerIsUnreachableIsSentOnceTheAppIsBack() throws Exception {
        long id = System.nanoTime();
        String myEmail = "chatq" + id + "@test.example";
        String peerEmail = "chatqpeer" + id + "@test.example";
        signUp(myEmail, "Me");
        JSONObject peerUser = signUp(peerEmail, "Peer");
        String peerNumber = peerUser.getString("userCallNumber");
        loginAndOpenMain(myEmail);
        ChatPeer.saveFriend(peerUser);
        BlockingQueue<Message> peerInbox = connectPeer(peerNumber, peerEmail);

        Intent open = new Intent(app, ChatDialogActivity.class).putExtra("userCallNumber", peerNumber);
        ActivityController<ChatDialogActivity> screen = Robolectric.buildActivity(ChatDialogActivity.class, open).setup();
        ChatDialogActivity chat = screen.get();
        ChatXMPP.getInstance().disconnectConnection();
        await("the chat connection to close", () -> !ChatXMPP.getInstance().isConnected());

        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("sent while away");
        chat.findViewById(R.id.btn_send_message).performClick();
        await("the app's chat login again", () -> ChatXMPP.getInstance().isAuthenticated());
        Message received = peerInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("the queued message never arrived", received);
        assertEquals("sent while away", new JSONObject(received.getBody()).getJSONObject("msg_body").getString("msg"));
        assertEquals(1, DBHelper.getInstance().loadChatArchiveLimited(0, 50, peerNumber).size());
        // the screen ends here, so that no later test finds it alive
        screen.pause().stop().destroy();
    }
}
