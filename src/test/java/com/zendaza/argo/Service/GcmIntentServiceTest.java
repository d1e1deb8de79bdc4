/*
 * Drives push handling under Robolectric: a payload goes into PushMessagingService, which must
 * start GcmIntentService, and the test then runs that service by hand. Afterwards it reads the
 * shadow NotificationManager, the started activities, the database and the badge counter in shared
 * preferences. Known senders are written straight into the database, while unknown ones are real
 * accounts registered on the test API server, so the service has to look their profile up. setUp
 * starts the API server, clears the access token and opens the database if no instance exists yet.
 */
package com.zendaza.argo.Service;

import static com.zendaza.argo.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.SplashActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.push.PushMessagingService;

/** Push notifications: a payload handed to the Firebase-messaging stand-in, through GcmIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /**
     * The message type travels as the enum's ordinal written as a decimal string.
     */
    private static final String CHAT = Integer.toString(ArgoConstants.MessageType.MESSAGE_TYPE_CHAT.ordinal());

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestServers.api();
        // Each test starts without a token; the unknown-sender test sets one only for its own
        // sign-up calls and clears it before pushing.
        ArgoConstants.ACCESS_TOKEN = null;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The database is a shared singleton, so it is opened only when no earlier test or
        // activity has done so.
        if (DBHelper.getInstance() == null) {
            DBHelper.setInstance(app);
        }
    }

    /** Hands the payload to the stand-in as the push service would, and runs what it passes on. */
    private void push(String msgType, String msg, String sender) {
        Intent delivered = PushMessagingService.payloadIntent(app, msgType, msg, sender, null);
        // startCommand gets no flags and start id 1; PushMessagingService must pass the work on as
        // a started service instead of handling it itself.
        Robolectric.buildService(PushMessagingService.class, delivered).create().startCommand(0, 1);
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertNotNull("the stand-in handed nothing on", handedOn);
        assertEquals(GcmIntentService.class.getName(), handedOn.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, and the idle then drains whatever
        // that work posted to the main looper.
        Robolectric.buildIntentService(GcmIntentService.class, handedOn).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void knownSender(String callNumber, String name) {
        // A minimal profile row, parsed from JSON the same way the app parses users.
        UserInfo user = Utils.parseJsonData("{\"userCallNumber\":\"" + callNumber + "\",\"userName\":\"" + name
                + "\",\"genderCode\":\"F\",\"userStatus\":\"NORMAL\"}", UserInfo.class);
        DBHelper.getInstance().insertUser(user);
    }

    @Test
    public void aChatPushFromAKnownSenderPostsANotificationWhoseTapOpensTheApp() throws Exception {
        knownSender("20000001", "Mina");
        // The translation after U+11A0 is left out of the notification.
        push(CHAT, "hello there\u11A0bonjour", "20000001");

        // Exactly one notification is expected, under the service's fixed id; its title comes from
        // the stored sender name.
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Mina", shadowOf(posted).getContentTitle().toString());
        assertEquals("hello there", shadowOf(posted).getContentText().toString());
        assertEquals("push_general", posted.getChannelId());

        // Sending the content intent acts as the tap, and it must start the splash screen with
        // notiType set to normal.
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opened nothing", opened);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("normal", opened.getStringExtra("notiType"));
    }

    @Test
    public void aPushFromAnUnknownSenderLooksTheUserUpAndSavesAReceivedFriend() throws Exception {
        // Single-element arrays let the anonymous callbacks hand their result back to the test
        // method; await polls until the slot is filled.
        final JSONObject[] token = new JSONObject[1];
        ApiHelper.getInstance().getOAuthAccessToken(new CallbackHandler(app) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                try {
                    token[0] = new JSONObject(new String(data));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        await("a token", () -> token[0] != null);
        ArgoConstants.ACCESS_TOKEN = token[0].getString("access_token");
        RequestParams params = new RequestParams();
        // The nanoTime suffix keeps the e-mail unique across runs against the same server.
        params.add("email", "push" + System.nanoTime() + "@test.example");
        params.add("password", "pass12");
        params.add("userName", "Pusher");
        final String[] signedUp = new String[1];
        ApiHelper.getInstance().userRegist(params, new CallbackHandler(app) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                signedUp[0] = new String(data);
            }
        });
        await("the sign-up", () -> signedUp[0] != null);
        final String sender = new JSONObject(signedUp[0]).getString("userCallNumber");
        ArgoConstants.ACCESS_TOKEN = null;

        push(CHAT, "hi from a stranger", sender);
        // The sender is not in the database, so the notification depends on a server lookup; await
        // polls for it instead of asserting at once.
        await("the notification", () -> shadowOf(notifications).size() == 1);

        Notification posted = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Pusher", shadowOf(posted).getContentTitle().toString());
        assertEquals("Pusher", DBHelper.getInstance().getUser(sender).getUserName());
        // The looked-up sender must be stored both as a user and as a friend row whose relation is
        // RECV.
        FriendItem friend = DBHelper.getInstance().getFriendUser(sender);
        assertNotNull("the sender was not saved as a friend", friend);
        assertEquals(ArgoConstants.FriendRequestSubType.RECV.ordinal(), friend.getRelationStatus());
    }

    @Test
    public void twoPushesFromUnknownSendersEachSaveAndAnnounceTheirOwnSender() throws Exception {
        String first = SignedIn.account(app, "pusha" + System.nanoTime() + "@test.example", "Ann").getString("userCallNumber");
        String second = SignedIn.account(app, "pushb" + System.nanoTime() + "@test.example", "Bob").getString("userCallNumber");
        // Both payloads are delivered and their handed-on intents collected before either is
        // handled.
        Intent[] handedOn = new Intent[2];
        for (int i = 0; i < 2; i++) {
            String sender = i == 0 ? first : second;
            Robolectric.buildService(PushMessagingService.class,
                    PushMessagingService.payloadIntent(app, CHAT, "hi from " + sender, sender, null)).create().startCommand(0, 1);
            handedOn[i] = shadowOf(app).getNextStartedService();
        }
        String badge = app.getString(R.string.pref_launcher_bagde_counter);
        // This is the badge count before the pushes, and each announced push must add one to it.
        int shown = Utils.getSharedPrefInt(badge);
        // one service takes both pushes before the main looper runs the first lookup
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class).create().get();
        for (Intent push : handedOn) {
            // Calling onHandleIntent twice on one instance, with the main looper not yet run, puts
            // both lookups in flight together.
            service.onHandleIntent(push);
        }
        // The wait passes only when each sender has its own friend row and the badge has risen by
        // exactly two.
        await("both senders saved and announced", () -> DBHelper.getInstance().getFriendUser(first) != null
                && DBHelper.getInstance().getFriendUser(second) != null && Utils.getSharedPrefInt(badge) == shown + 2);
        assertEquals("Ann", DBHelper.getInstance().getUser(first).getUserName());
        assertEquals("Bob", DBHelper.getInstance().getUser(second).getUserName());
    }

    @Test
    public void withAllAlarmsOffNothingIsPosted() throws Exception {
        knownSender("20000002", "Joon");
        Utils.initSharedPref(app);
        Utils.putSharedPrefBoolean(app.getString(R.string.pref_all_ignore_alarm), true);
        try {
            push(CHAT, "quiet please", "20000002");
            // A marketing push with no sender is also checked, so the switch is shown to cover
            // more than chat.
            push(Integer.toString(ArgoConstants.MessageType.MESSAGE_TYPE_MARKETING.ordinal()), "sale", null);
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            // Utils keeps its preferences in a static field, which outlives this test.
            Utils.putSharedPrefBoolean(app.getString(R.string.pref_all_ignore_alarm), false);
        }
    }
}
