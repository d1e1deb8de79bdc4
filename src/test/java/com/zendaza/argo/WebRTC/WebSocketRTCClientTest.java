/*
 * Runs the app's WebSocketRTCClient against the signalling server, which listens one port above
 * the API server. setUp stores that server's addresses in DataCash as the server info, opens the
 * database and fills the static profile. search then sets the static call number and gender and
 * starts a client, returning once that client has sent its search. Events records what each client
 * hears and confirms a match, so the matched pair goes on into the room, where an offer and a bye
 * are passed. A second test checks that the recommend fetch leaves no client thread behind and
 * drops the host from the list.
 */
package com.zendaza.argo.WebRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendaza.argo.Async.SignalHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Model.RecommendVideoHostInfo;
import com.zendaza.argo.Model.ServerInfo;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Random matching through the app's signalling client against the signalling server of stubs/: two clients
 * whose filters match each other meet in one room, a third one that neither accepts keeps waiting, and an offer
 * and a bye pass from one to the other.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketRTCClientTest {

    /** What the signalling reports to one client; onUserFind goes on as CallPagerFragment does. */
    private static final class Events implements AppRTCClient.SignalingEvents {
        /**
         * This field is set right after construction, before connectToRoom, so onUserFind can
         * answer through it.
         */
        WebSocketRTCClient client;
        /**
         * The fields are volatile because waitFor polls them from the test thread while the
         * client's callbacks set them; offerer stays null until a match.
         */
        volatile Boolean offerer;
        volatile String peer;
        volatile String room;
        volatile AppRTCClient.SignalingParameters params;
        volatile SessionDescription remote;
        volatile boolean closed;
        volatile String error;

        @Override public void onUserFind(boolean isOffer, String userId, String roomId) {
            offerer = isOffer;
            peer = userId;
            room = roomId;
            // Confirms the match with its room and peer, as the call screen does, so that the
            // client goes on into the room.
            client.onProgressDone(roomId, userId);
        }
        @Override public void onConnectedToRoom(AppRTCClient.SignalingParameters p) { params = p; }
        @Override public void onRemoteDescription(SessionDescription sdp) { remote = sdp; }
        @Override public void onChannelClose() { closed = true; }
        @Override public void onChannelError(String description) { error = description; }
        @Override public void onRemoteIceCandidate(IceCandidate candidate) {}
        @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {}
        @Override public void invalideRoom() {}
        @Override public void onMatchingTimeout() {}
        @Override public void onPassUser() {}
        @Override public void onDirectRoomCallback(String roomId, String offerId, String answerId) {}
        @Override public void onRecommendVideoList(String message) {}
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, up to 250 times (about five seconds), then checks once more so that a
        // late success still passes.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        TestServers.api();
        // What GET server hands out as SIGNAL[0] (see ServerInfoCallback).
        int port = Integer.getInteger("argo.server.port") + 1;
        ServerInfo info = new ServerInfo();
        info.setWsUrl("ws://127.0.0.1:" + port + "/ws");
        info.setWsPostUrl("http://127.0.0.1:" + port);
        info.setIceServers(new LinkedList<>());
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_SERVER_INFO, info);
        // The signed-in app has its database open (BaseActivity.onCreate); search replies look the peer up in it.
        if (DBHelper.getInstance() == null) {
            DBHelper.setInstance(RuntimeEnvironment.getApplication());
        }
        // Birth year, country and user type are the same for every searcher; only the gender
        // changes from one search to the next.
        ArgoConstants.MY_USER_INFO = new UserInfo();
        ArgoConstants.MY_USER_INFO.setBirthYear("1995");
        ArgoConstants.MY_USER_INFO.setCountryCode("EG");
        ArgoConstants.MY_USER_INFO.setUserType("NORMAL");
    }

    /** One signed-in user (init reads the profile once the socket opens) searching with the filters. */
    private Events search(String callNumber, String gender, String genderFilter) throws InterruptedException {
        // The search-time key is removed first so that the wait below sees only this client's
        // search.
        DataCash.getInstance().remove(DataCashKeys.CASH_KEY_SEARCH_TIME);
        // MY_CALL_NUMBER is static, so clients are started one after another, and the wait below
        // keeps the next search from overwriting it too early.
        ArgoConstants.MY_CALL_NUMBER = callNumber;
        ArgoConstants.MY_USER_INFO.setGenderCode(gender);
        Events events = new Events();
        events.client = new WebSocketRTCClient(events);
        // Every client uses the same first and third filter values, so only the gender filter
        // decides who matches.
        events.client.setFilter("00", genderFilter, "AFRICA");
        events.client.connectToRoom();
        waitFor("search sent", () -> DataCash.getInstance().isDataInserted(DataCashKeys.CASH_KEY_SEARCH_TIME));
        return events;
    }

    @Test
    public void twoClientsWhoseFiltersMatchMeetInOneRoomAndTheOfferReachesTheOther() throws Exception {
        // The nanoTime suffix keeps the call numbers apart from clients that earlier runs left on
        // the server.
        String n = Long.toString(System.nanoTime() % 1000000);
        Events first = search("W1" + n, "F", "M");
        Events unmatched = search("W2" + n, "F", "M");   // neither woman looks for a woman
        // He wants women and both women want men, so he could match either woman; the assertions
        // expect the one who searched first.
        Events second = search("M1" + n, "M", "F");

        waitFor("both in the room", () -> first.params != null && second.params != null);
        assertEquals(first.room, second.room);
        assertEquals("M1" + n, first.peer);
        assertEquals("W1" + n, second.peer);
        // Exactly one side is the offerer, and the room parameters' initiator flag must agree with
        // it.
        assertNotEquals(first.offerer, second.offerer);
        assertEquals(first.offerer, first.params.initiator);
        assertNull(unmatched.room);

        // Which side offers is not fixed, so the roles are taken from the flags.
        Events offerer = first.offerer ? first : second;
        Events answerer = first.offerer ? second : first;
        offerer.client.sendOfferSdp(new SessionDescription(SessionDescription.Type.OFFER, "v=0 offer " + n));
        waitFor("offer arrived", () -> answerer.remote != null);
        assertEquals(SessionDescription.Type.OFFER, answerer.remote.type);
        assertEquals("v=0 offer " + n, answerer.remote.description);

        // Leaving must reach the other side as a close, not as an error, and must leave the
        // unmatched client outside any room.
        offerer.client.disconnectFromRoom();
        waitFor("bye arrived", () -> answerer.closed);
        assertNull(answerer.error);
        assertNull(unmatched.room);
    }

    /** The app's recommend fetch (SignalHelper, a client of its own) as callNumber: the answer it hands on. */
    private static String recommendList(String callNumber) throws InterruptedException {
        ArgoConstants.MY_CALL_NUMBER = callNumber;
        final String[] heard = new String[1];
        // SignalHelper opens a client of its own, and the lambda keeps the answer string that it
        // hands back.
        SignalHelper.getInstance().getRecommendVideo(data -> heard[0] = data);
        waitFor("the recommend list", () -> heard[0] != null);
        return heard[0];
    }

    private static Set<Thread> clientThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Client threads are recognised only by the name WSRTCClient.
            if (thread.getName().equals("WSRTCClient")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void aRecommendFetchEndsItsConnectionAndItsThread() throws Exception {
        String host = "H" + System.nanoTime() % 1000000;
        // Threads that were running before the fetch are set aside, so only a thread the fetch
        // starts can count.
        Set<Thread> before = clientThreads();
        RecommendVideoHostInfo video = new RecommendVideoHostInfo();
        video.visible = true;
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO, video);
        recommendList(host);   // the host's phone asks, and its init says that it has a video
        // The entry is removed once the fetch returns, so the later fetches, made as another
        // phone, report no video.
        DataCash.getInstance().remove(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_INFO);

        waitFor("the fetch's thread is still running", () -> {
            Set<Thread> left = clientThreads();
            left.removeAll(before);
            return left.isEmpty();
        });
        // once its connection is closed, another phone no longer finds the host online
        waitFor("the host is still listed", () -> {
            try {
                // Fetching as another call number; the wait passes once the host's call number is
                // gone from the answer.
                return !recommendList("V" + host).contains(host);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
