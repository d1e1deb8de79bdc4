/*
 * Sends one picked image end to end. Two accounts are signed up, the app logs in, the peer is
 * saved as a friend and connected as a Smack client, and the chat screen is opened for it. The
 * image button's picker intent is answered with a small red PNG written to the cache, and the app
 * encodes, archives, uploads and sends it. The test reads the file message off the peer's queue,
 * checks the chat row and the archive, then downloads the sent id through FileTransferHelper and
 * compares its bytes with the encoded file the row points to.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.zendaza.argo.Async.FileTransferHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.ChatPeer;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A picked image in the chat screen: photo picker result → encoded JPEG → upload to the file server
 * replacement (/file) → file message over the chat server (prosody) to a plain Smack peer → download by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImageMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in the test; tearDown skips it while it is still null.
     */
    private XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        // Sets the app up against the test servers, chat included; each test class passes its own
        // value.
        TestServers.withChat("35060001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        ChatXMPP.getInstance().disconnectConnection();
    }

    private JSONObject signUp(String email, String name) throws Exception {
        return SignedIn.account(app, email, name);
    }

    /** Logs in through LoginActivity's form and starts the main screen, which logs in to the chat server. */
    private void loginAndOpenMain(String email) throws Exception {
        SignedIn.login(app, email);
        // awaitMain runs the main looper while it waits; the assert after it fails the test if the
        // wait ended without a chat login.
        SignedIn.awaitMain(() -> ChatXMPP.getInstance().isAuthenticated());
        assertTrue("the app's chat login", ChatXMPP.getInstance().isAuthenticated());
    }

    @Test
    public void aPickedImageIsUploadedAndReachesThePeerAsAFileMessageWhoseIdDownloadsTheSameBytes() throws Exception {
        long id = System.nanoTime();
        String myEmail = "chatimg" + id + "@test.example";
        String peerEmail = "chatimgpeer" + id + "@test.example";
        signUp(myEmail, "Me");
        JSONObject peerUser = signUp(peerEmail, "Peer");
        String peerNumber = peerUser.getString("userCallNumber");
        loginAndOpenMain(myEmail);

        // The peer is a friend (ACCEPT), as the friends sync leaves it; only friends may get images.
        ChatPeer.saveFriend(peerUser);
        // The other account, logged in as the app logs in.
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        peer = ChatPeer.connect(peerNumber, peerEmail, inbox);

        Intent open = new Intent(app, ChatDialogActivity.class).putExtra("userCallNumber", peerNumber);
        ActivityController<ChatDialogActivity> screen = Robolectric.buildActivity(ChatDialogActivity.class, open).setup();
        ChatDialogActivity chat = screen.get();

        // image button → the system photo picker, which answers with a picture
        chat.findViewById(R.id.send_content_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must have started an activity for result; receiveResult below answers that
        // same intent.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked" + id + ".png");
        // A single-color 80 by 60 bitmap saved as PNG; the bytes checked at the end are JPEG, so
        // the app re-encodes what it picks.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with a file Uri as its data is the picker's answer; the app reads the picture
        // from that Uri.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // encoded off the UI thread, shown and archived as an image row, uploaded, then sent as a file message
        SignedIn.awaitMain(() -> !inbox.isEmpty());
        Message received = inbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("the other account received nothing", received);
        // The sender is the app's own call number at the argo domain.
        assertTrue(received.getFrom().startsWith(ArgoConstants.MY_CALL_NUMBER + "@argo"));
        JSONObject json = new JSONObject(received.getBody());
        assertEquals(ArgoConstants.MessageType.MESSAGE_TYPE_FILE.ordinal(), json.getInt("msg_type"));
        JSONObject body = json.getJSONObject("msg_body");
        assertEquals(ArgoConstants.TransFileSubType.TRANS_TYPE_IMAGE.ordinal(), body.getInt("sub_type"));
        // In a file message, msg holds the file server's id for the upload, not text; the local
        // row's msg names the local file instead, as below.
        String fileId = body.getString("msg");

        assertEquals(1, chat.mChatAdapter.getCount());
        ChatContent row = chat.mChatAdapter.getItem(0);
        assertEquals(1, DBHelper.getInstance().loadChatArchiveLimited(0, 50, peerNumber).size());
        // The row's msg is a file name under the image download folder, where the encoded image
        // was written.
        File sent = new File(ArgoConstants.DOWNLOAD_IMAGE_STORAGE_PATH, row.getMsg());
        assertTrue("the encoded image " + sent, sent.isFile());

        // the id downloads from the file server replacement with the bytes the app uploaded
        SignedIn.Answer download = new SignedIn.Answer(app);
        HashMap<String, String> request = new HashMap<>();
        request.put("fileUUID", fileId);
        FileTransferHelper.getInstance().fileDownload(request, download);
        // Blocks on the download answer; status 200 means the server found the id.
        assertEquals(200, (int) download.await().status);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), download.data);
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the upload holds the
        // re-encoded JPEG and not the PNG that was picked.
        assertEquals((byte) 0xFF, download.data[0]);
        assertEquals((byte) 0xD8, download.data[1]);
        // Destroyed so that no later test finds the screen alive.
        screen.pause().stop().destroy();
    }
}
