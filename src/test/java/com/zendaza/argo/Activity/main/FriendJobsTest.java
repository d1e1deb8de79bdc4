/*
 * Drives the friend flows end to end under Robolectric, with the app signed in as one account and
 * a second account worked through ApiHelper. setUp runs before every test: it gets an access
 * token, signs up both accounts and records the app's login state. The tests then work the add,
 * accept, hide and restore screens and check three things: the relation stored in DBHelper, the
 * friend entries the server keeps for each side and, in the chat tests, the XMPP message the other
 * account receives. The `as` helper runs each request under a chosen call number, and `waitFor`
 * polls until asynchronous results have reached the main looper.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.LoginActivity;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.ArgoConstants.FriendRequestSubType;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.UserStateControlDialog;
import com.zendaza.argo.Adapter.UserManageAdapter;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserListItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import com.zendaza.argo.Dialogs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Friends (adding by call number, accepting / the state sheet, the hidden list): the app is signed in as one account
 * ("me"); the second account ("other") is made and driven through the server replacement's HTTP API with ApiHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    /**
     * Shared by every callback handler and every string lookup in the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Call numbers returned by sign-up; setUp assigns them again for every test, so each test
     * works with a fresh pair of accounts.
     */
    private String me;
    private String other;
    /**
     * Keyed by call number; the value is the chat login password that signUp derives from the
     * e-mail.
     */
    private final Map<String, String> mPasswords = new HashMap<>();
    /**
     * Keyed by call number; the login test types this address into the login form.
     */
    private final Map<String, String> mEmails = new HashMap<>();

    /** What one request ended with: the status and body that reached the app's callback. */
    private static final class Answer extends CallbackHandler {
        /**
         * Stays null until a callback runs, and `await` polls for exactly that change; body is
         * written before status in both callbacks, so body is already in place once status is set.
         */
        Integer status;
        String body;

        Answer(Application app) {
            super(app);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            // A callback with no data leaves body null; otherwise the bytes are decoded with the
            // platform default charset.
            body = data == null ? null : new String(data);
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
            // The base handler's failure handling still runs; the status and body are recorded
            // anyway, so `as` returns an error answer's body without any status check.
            super.onFailure(statusCode, headers, data, error);
            body = data == null ? null : new String(data);
            status = statusCode;
        }

        /**
         * Fails with an AssertionError if no callback arrives within the polling limit of
         * `waitFor`.
         */
        String await() {
            waitFor("no answer reached the callback", () -> status != null);
            return body;
        }
    }

    /**
     * Lets each caller pass a lambda that hands the test's own callback to an ApiHelper method.
     */
    private interface Call {
        void run(CallbackHandler handler);
    }

    /** Runs one ApiHelper call as the given account (its path names ArgoConstants.MY_CALL_NUMBER) and waits. */
    private String as(String account, Call call) {
        // The previous value is restored in finally as soon as `run` returns, before the answer is
        // awaited, so the account has to be read while `run` builds the request.
        String mine = ArgoConstants.MY_CALL_NUMBER;
        Answer answer = new Answer(app);
        // Callers pass null when no account is needed yet, as for the token and sign-up requests.
        ArgoConstants.MY_CALL_NUMBER = account;
        try {
            call.run(answer);
        } finally {
            ArgoConstants.MY_CALL_NUMBER = mine;
        }
        return answer.await();
    }

    /**
     * Checks the condition before each sleep, so a condition that already holds returns at once.
     * Otherwise it tries up to 500 times with 20 ms sleeps, about 10 seconds plus the time spent
     * idling, and then throws with the given message.
     */
    private static void waitFor(String what, BooleanSupplier done) {
        // Requests and DB writes run on real threads; their results are posted to the main looper.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the tasks posted to the main looper, which is where the callbacks and UI
            // updates land, so the next check can see them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(what);
    }

    private String signUp(String name) throws Exception {
        // The nanoTime suffix keeps addresses unique across tests and runs; for example "Mina"
        // becomes something like "mina81234567", which is also the chat password.
        String local = name.toLowerCase() + System.nanoTime();
        RequestParams params = new RequestParams();
        params.add("email", local + "@test.example");
        // Every account gets the same password, which the login test types into the form.
        params.add("password", "secret1");
        params.add("userName", name);
        params.add("birthYear", "1990");
        params.add("genderCode", "F");
        params.add("countryCode", "US");
        params.add("languageCode", "en");
        // The sign-up answer's userCallNumber becomes the key for both maps.
        String callNumber = new JSONObject(as(null, h -> ApiHelper.getInstance().userRegist(params, h)))
                .getString("userCallNumber");
        // The chat account's password is the e-mail's local part (MainActivity.initChatXmpp).
        mPasswords.put(callNumber, local);
        mEmails.put(callNumber, local + "@test.example");
        return callNumber;
    }

    @Before
    public void setUp() throws Exception {
        // The API server has to be up before the token request below.
        TestServers.api();
        System.setProperty("argo.xmpp.accounts", "true");
        // The field is static and keeps its value between tests, so it is cleared before a fresh
        // token is requested.
        ArgoConstants.ACCESS_TOKEN = null;
        ArgoConstants.ACCESS_TOKEN = new JSONObject(as(null, h -> ApiHelper.getInstance().getOAuthAccessToken(h)))
                .getString("access_token");
        // The order matters only for naming: "me" is the account the app is signed in as.
        me = signUp("Mina");
        other = signUp("Olli");
        // Signed in as "me", as the login leaves it: call number, my user row and the login state.
        UserInfo mine = Utils.parseJsonData(as(me, h -> ApiHelper.getInstance().lookupUserInfo(me, h)), UserInfo.class);
        // DBHelper is a singleton that outlives a single test, so it is created only the first
        // time.
        if (DBHelper.getInstance() == null) {
            DBHelper.setInstance(app);
        }
        // Stores my own user row, which the last test checks with getUser.
        DBHelper.getInstance().checkInsertUser(mine);
        ArgoConstants.setMyCallNumber(me);
        ArgoConstants.setMyUserInfo(mine);
        ArgoConstants.getArgoStateMgr().setLogin();
    }

    /**
     * Returns the stored relation as an int; the tests compare it with FriendRequestSubType
     * ordinals.
     */
    private static int relation(String callNumber) {
        return DBHelper.getInstance().getFriendRelation(callNumber);
    }

    /** The friend entry that the server keeps for one account about another. */
    private JSONObject serverFriend(String account, String friend) throws Exception {
        // Scans the account's whole friend list and returns the first entry that names the friend,
        // or null if none does; callers read fields from the result directly.
        JSONArray list = new JSONArray(as(account, h -> ApiHelper.getInstance().friendListLookup(null, h)));
        for (int i = 0; i < list.length(); i++) {
            if (friend.equals(list.getJSONObject(i).getString("friendUserCallNumber"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private AddUserDialogActivity search(String callNumber) {
        // Each search builds a fresh activity, types the call number and taps search; the result
        // arrives asynchronously, so callers wait on `shown`.
        AddUserDialogActivity add = Robolectric.buildActivity(AddUserDialogActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.search_id)).setText(callNumber);
        add.findViewById(R.id.search_user_btn).performClick();
        return add;
    }

    private static String shown(AddUserDialogActivity add, int id) {
        TextView view = add.findViewById(id);
        // Returns null for a view that is not visible, so stale text in a hidden view never
        // matches.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The other account asks me; the app's friend sync stores it as received. */
    private void receiveRequestFromOther() {
        // The request is made on the server only, with no chat message; the app learns of it
        // through the sync triggered below.
        as(other, h -> ApiHelper.getInstance().userAddFriend(me, null, h));
        AddUserDialogActivity screen = Robolectric.buildActivity(AddUserDialogActivity.class).setup().get();
        // Triggers the sync directly; the call's name suggests it may do nothing if a sync is not
        // due.
        screen.requestFriendFullSyncIfDue();
        waitFor("the friend sync did not store the request", () -> relation(other) == FriendRequestSubType.RECV.ordinal());
        screen.finish();
    }

    /**
     * Adds the other account by call number and checks the result code, the stored REQ relation,
     * the REQ/RECV pair on the server and the chat message the other account gets.
     */
    @Test
    public void addingByCallNumberSendsTheRequestAndTheOtherAccountSeesItReceived() throws Exception {
        // I am on the chat server as the app logs in there; the other account listens on its own connection.
        ChatXMPP chat = ChatXMPP.getInstance();
        chat.init(me, mPasswords.get(me));
        chat.connectConnection();
        waitFor("the app did not log in to the chat server", chat::isAuthenticated);
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        // The other account connects before the add button is tapped, so the friend message cannot
        // arrive before anyone listens.
        XMPPTCPConnection otherChat = chatAs(other, received);

        AddUserDialogActivity add = search(other);
        waitFor("the found user's name is not shown", () -> "Olli".equals(shown(add, R.id.friend_name_view)));
        View addButton = add.findViewById(R.id.btn_add_user);
        assertEquals(View.VISIBLE, addButton.getVisibility());
        assertTrue(addButton.isEnabled());

        addButton.performClick();
        // The activity sets this result code and finishes on the tap.
        assertEquals(2011, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        waitFor("the sent request is not stored", () -> relation(other) == FriendRequestSubType.REQ.ordinal());
        assertEquals("REQ", serverFriend(me, other).getString("friendRequestStatusCode"));
        assertEquals("RECV", serverFriend(other, me).getString("friendRequestStatusCode"));

        // Waits at most 5 seconds and yields null if nothing came, which friendBody then reports.
        // Both connections are closed before the assertions, so a failing check does not leave
        // them open.
        Message request = received.poll(5, TimeUnit.SECONDS);
        otherChat.disconnect();
        chat.disconnectConnection();
        JSONObject body = friendBody(request);
        // The sender is a full address that may carry a resource after "<call number>@argo", hence
        // the prefix check.
        assertTrue(request.getFrom(), request.getFrom().startsWith(me + "@argo"));
        assertEquals(FriendRequestSubType.REQ.ordinal(), body.getInt("sub_type"));
        assertEquals(String.format(app.getString(R.string.LN_FRIEND_RECV_FRIEND), "Mina"), body.getString("msg"));
    }

    /** The other account's own chat connection, collecting what reaches it. */
    private XMPPTCPConnection chatAs(String account, BlockingQueue<Message> received) throws Exception {
        // Connects to the local chat port for the "argo" service with TLS required, logging in
        // with the password recorded at sign-up.
        XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("argo").setHost("127.0.0.1").setPort(Integer.parseInt(ArgoConstants.OPENFIRE_PORT))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(account, mPasswords.get(account)).build());
        // The listener is added before connect and login so no message is lost; the type filter
        // makes the cast to Message hold.
        conn.addAsyncStanzaListener(stanza -> received.add((Message) stanza), new StanzaTypeFilter(Message.class));
        conn.connect();
        conn.login();
        return conn;
    }

    /** The friend message of the chat protocol (msg_type ADD_FRIEND, msg_body {msg, sub_type}). */
    private static JSONObject friendBody(Message message) throws Exception {
        // A null message from a timed-out poll fails here with a readable message.
        assertNotNull("no friend message arrived", message);
        JSONObject body = new JSONObject(message.getBody());
        assertEquals(ArgoConstants.MessageType.MESSAGE_TYPE_ADD_FRIEND.ordinal(), body.getInt("msg_type"));
        return body.getJSONObject("msg_body");
    }

    /**
     * Logs in through the real login screen, receives a request over chat as the open app, accepts
     * it in the dialog and checks both sides and the answer message.
     */
    @Test
    public void aRequestOverChatIsShownInTheOpenAppAndAcceptingItMakesBothFriends() throws Exception {
        // I log in through the login screen; the main screen joins the chat server.
        ArgoConstants.getArgoStateMgr().setLogout();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivity login =
                Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the login form", () -> login.findViewById(R.id.login_email) != null);
        ((Switch) login.findViewById(R.id.sign_switch)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_email)).setText(mEmails.get(me));
        ((EditText) login.findViewById(R.id.login_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes one intent per call, so polling drains intents until the
        // one for MainActivity turns up.
        waitFor("no main screen after login", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The main screen is built from the same intent the login screen started, as the system
        // would do.
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitFor("the main screen did not join the chat server", () -> ChatXMPP.getInstance().isAuthenticated());

        // The other account asks me over the API and tells me over chat, as the app itself does.
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        XMPPTCPConnection otherChat = chatAs(other, received);
        // As the app does, the request is first stored on the server and only then announced over
        // chat.
        as(other, h -> ApiHelper.getInstance().userAddFriend(me, null, h));
        JSONObject request = new JSONObject();
        request.put("msg", String.format(app.getString(R.string.LN_FRIEND_RECV_FRIEND), "Olli"));
        request.put("sub_type", FriendRequestSubType.REQ.ordinal());
        request.put("isPush", "1");
        JSONObject wrapped = new JSONObject();
        wrapped.put("msg_type", ArgoConstants.MessageType.MESSAGE_TYPE_ADD_FRIEND.ordinal());
        wrapped.put("msg_body", request);
        // Addressed to my bare address, so any resource the app logged in with receives it.
        Message chatRequest = new Message(me + "@argo", Message.Type.chat);
        chatRequest.setBody(wrapped.toString());
        otherChat.sendStanza(chatRequest);

        // The dialog appears only after the chat message has been received and handled on the main
        // looper.
        waitFor("the request is not shown", () -> Dialogs.showing(AlertDialog.class) != null);
        AlertDialog ask = Dialogs.shown(AlertDialog.class);
        String asked = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        // A prefix check, because the dialog text begins with the request message.
        assertTrue(asked, asked.startsWith(String.format(app.getString(R.string.LN_FRIEND_RECV_FRIEND), "Olli")));
        // The app has already stored the request as received by the time it asks.
        assertEquals(FriendRequestSubType.RECV.ordinal(), relation(other));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the accepted friend is not stored", () -> relation(other) == FriendRequestSubType.ACCEPT.ordinal());
        assertEquals("ACCEPT", serverFriend(me, other).getString("friendRequestStatusCode"));
        // The server marks the accepting side ACCEPT and the requesting side RES_ACCEPT.
        assertEquals("RES_ACCEPT", serverFriend(other, me).getString("friendRequestStatusCode"));
        // The acceptance goes back to the other account over chat as an ACCEPT friend message.
        JSONObject answer = friendBody(received.poll(5, TimeUnit.SECONDS));
        otherChat.disconnect();
        ChatXMPP.getInstance().disconnectConnection();
        assertEquals(FriendRequestSubType.ACCEPT.ordinal(), answer.getInt("sub_type"));
        assertEquals(String.format(app.getString(R.string.LN_FRIEND_RECV_ACCEPT), "Mina"), answer.getString("msg"));
    }

    /**
     * Adding someone who has already asked accepts the request instead of sending a new one; a
     * later search then reports them as an existing friend.
     */
    @Test
    public void addingSomeoneWhoAskedMeAcceptsAndBothAreFriends() throws Exception {
        receiveRequestFromOther();

        AddUserDialogActivity add = search(other);
        waitFor("the requesting user is not offered", () -> "Olli".equals(shown(add, R.id.friend_name_view)));
        add.findViewById(R.id.btn_add_user).performClick();
        waitFor("the accepted friend is not stored", () -> relation(other) == FriendRequestSubType.ACCEPT.ordinal());
        assertEquals("ACCEPT", serverFriend(me, other).getString("friendRequestStatusCode"));
        assertEquals("RES_ACCEPT", serverFriend(other, me).getString("friendRequestStatusCode"));

        // Now a friend: looking them up again says so and offers no add button.
        AddUserDialogActivity again = search(other);
        waitFor("an existing friend is offered again",
                () -> app.getString(R.string.LN_FRIEND_EXIT_FRIEND).equals(shown(again, R.id.search_result_view)));
        // INVISIBLE rather than GONE, so the layout keeps the button's space.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_add_user).getVisibility());
    }

    /**
     * Hides an accepted friend from the profile's state sheet, then restores it from the hidden
     * list, checking the local status and the server's status after each step.
     */
    @Test
    public void hidingAFriendMovesItToTheHiddenListAndRestoringBringsItBack() throws Exception {
        receiveRequestFromOther();
        RequestParams accept = new RequestParams();
        accept.add("friendRequestStatusCode", "ACCEPT");
        // The acceptance is set up directly on the server and in the DB, without the UI, since
        // only hiding is under test.
        as(me, h -> ApiHelper.getInstance().responseAddFriend(other, accept, h));
        DBHelper.getInstance().updateFriendRelation(other, FriendRequestSubType.ACCEPT.ordinal());

        // Hide from the friend's profile through its state sheet.
        Intent profile = new Intent(app, UserProfileDialogActivity.class).putExtra("userCallNumber", other);
        UserProfileDialogActivity profileScreen =
                Robolectric.buildActivity(UserProfileDialogActivity.class, profile).setup().get();
        // Opens the state sheet, which `Dialogs.shown` then finds by its class.
        profileScreen.findViewById(R.id.show_user_status_dialog).performClick();
        Dialog sheet = Dialogs.shown(UserStateControlDialog.class);
        sheet.findViewById(R.id.dialog_text_hide).performClick();
        // The hide is stored asynchronously, so the test waits for the local status before reading
        // the server's.
        waitFor("the hidden state is not stored", () -> "HIDE".equals(DBHelper.getInstance().getFriendUser(other).getFriendStatusCode()));
        assertEquals("HIDE", serverFriend(me, other).getString("friendStatusCode"));

        // The hidden list shows it; restore takes it off the list and back to a normal friend.
        Intent hidden = new Intent(app, UserManageDialogActivity.class).putExtra("manageType", 0);
        UserManageDialogActivity manage = Robolectric.buildActivity(UserManageDialogActivity.class, hidden).setup().get();
        ListView list = manage.findViewById(R.id.user_container);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only one friend exists, so the hidden list has exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        // Robolectric does not lay out ListView children by itself; without this call,
        // getChildAt(0) would be null.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Olli", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        row.findViewById(R.id.user_manage_button).performClick();
        // The row's button opens the restore sheet, which is the most recently created dialog.
        Dialog restoreSheet = ShadowDialog.getLatestDialog();
        TextView restore = restoreSheet.findViewById(R.id.dialog_text_back_to_friendlist);
        assertEquals(app.getString(R.string.LN_FRIEND_MANAGER_RESTORE), restore.getText().toString());
        restore.performClick();
        // The list refreshes asynchronously after the restore, so the test waits for it to empty;
        // the empty-state view then shows.
        waitFor("the restored friend stays in the hidden list", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.no_friends).getVisibility());
        FriendItem restored = DBHelper.getInstance().getFriendUser(other);
        assertEquals("NORMAL", restored.getFriendStatusCode());
        assertEquals("NORMAL", serverFriend(me, other).getString("friendStatusCode"));
    }

    /** The picture that Glide was last asked to show in the view (the model of the request it keeps in the tag). */
    private static Object requestedPicture(ImageView view) throws Exception {
        // Reads the private "model" field of whatever object the view holds as its tag; the test
        // fails if the tag is null or has no such field.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /**
     * Binds one recycled row to position 0, then 1, then 0 again, and requires each bind to
     * request exactly that row's picture.
     */
    @Test
    public void aRecycledHiddenListRowShowsThePictureOfTheUserItIsBoundTo() throws Exception {
        UserManageDialogActivity manage = Robolectric.buildActivity(UserManageDialogActivity.class,
                new Intent(app, UserManageDialogActivity.class).putExtra("manageType", 0)).setup().get();
        // Two distinct arrays, so `assertSame` can tell by identity which user's picture was
        // requested.
        byte[][] pictures = {{1, 2, 3}, {4, 5, 6}};
        ArrayList<UserListItem> rows = new ArrayList<>();
        for (byte[] picture : pictures) {
            rows.add(new UserListItem(picture, new FriendItem()));
        }
        UserManageAdapter adapter = new UserManageAdapter(manage, android.R.layout.simple_list_item_1, rows, true, null);
        ListView list = manage.findViewById(R.id.user_container);
        // The first call, with no view to reuse, inflates the row; the loop then passes that same
        // row back in, as a recycling ListView does.
        View row = adapter.getView(0, null, list);
        ImageView image = row.findViewById(R.id.user_image);
        // the row is recycled for the second user, then for the first again
        for (int position : new int[]{0, 1, 0}) {
            adapter.getView(position, row, list);
            // After position 1, rebinding position 0 must give pictures[0] again, not the array
            // left over from the previous bind.
            assertSame(pictures[position], requestedPicture(image));
        }
    }

    /**
     * A well-formed number with no account gets the not-found message and no add button; a
     * malformed one gets the validation message; my own number is shown but cannot be added.
     */
    @Test
    public void anUnknownOrMalformedCallNumberGetsTheAppsMessageAndMyOwnCannotBeAdded() {
        AddUserDialogActivity unknown = search("99999999");
        waitFor("no not-found message",
                () -> app.getString(R.string.LN_FRIEND_NO_RESULT).equals(shown(unknown, R.id.search_result_view)));
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.btn_add_user).getVisibility());
        assertFalse(unknown.isFinishing());
        // A failed search neither finishes the screen nor opens another one.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        AddUserDialogActivity malformed = search("no-such");
        // The malformed number is rejected without a server answer, so one idle of the main looper
        // is enough before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.LN_FRIEND_VALID_CALLNUMBER), shown(malformed, R.id.search_result_view));

        AddUserDialogActivity mine = search(me);
        waitFor("my own entry is not shown", () -> "Mina".equals(shown(mine, R.id.friend_name_view)));
        // My own entry is shown, but its add button is disabled rather than hidden.
        assertFalse(mine.findViewById(R.id.btn_add_user).isEnabled());
        assertNotNull(DBHelper.getInstance().getUser(me));
    }
}
