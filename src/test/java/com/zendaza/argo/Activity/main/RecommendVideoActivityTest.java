package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.VFHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialogs;
import com.zendaza.argo.MatchPeer;
import com.zendaza.argo.Model.TimeLineData;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ArgoServer;

/**
 * Recommended videos from the start: hosts (made so by the operators on the server replacement) hold clips on
 * the VF replacement and are online on the signalling server (their phones: MatchPeer with hasRecommendVideo 1); an
 * account logged in through the login form sees the entries on its main screen and plays the hosts' clips, and a
 * host uploads a clip from its profile that another account then plays.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MatchPeer> onlineHosts = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ArgoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.api();
        assertNotNull("the server replacement runs in another sandbox", server);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        for (MatchPeer peer : onlineHosts) {
            peer.close();
        }
        closeScreens();
    }

    private void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    /** A new account that the operators make a host; returns {e-mail, host call number}. */
    private String[] host(String name) throws Exception {
        String email = "h" + System.nanoTime() + "@test.example";
        String number = SignedIn.account(app, email, name).getString("userCallNumber");
        return new String[]{email, server.makeHost(number)};
    }

    /** The host's phone is on the signalling server and says that it has a video (init hasRecommendVideo 1). */
    private void online(String hostNumber) throws Exception {
        onlineHosts.add(new MatchPeer(hostNumber,
                new JSONObject().put("birthYear", "1990").put("genderCode", "F").put("countryCode", "US")
                        .put("os", "ANDROID").put("userType", "HOST").put("hasRecommendVideo", 1),
                new JSONObject().put("age", "00").put("genderCode", "A").put("regionId", "AA")));
    }

    private File clip(String name) throws Exception {
        File clip = new File(app.getCacheDir(), name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            out.write(name.getBytes());
        }
        return clip;
    }

    private <T extends Activity> T started(Class<T> kind) throws Exception {
        final Intent[] next = new Intent[1];
        SignedIn.awaitMain(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && kind.getName().equals(next[0].getComponent().getClassName()));
        assertEquals(kind.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(kind, next[0]).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Logs in from the start, waits for the recommended-video entries on the main screen and opens the friends tab's one. */
    private RecommendVideoActivity openRecommendedVideos(String email) throws Exception {
        ActivityController<MainActivity> main = SignedIn.login(app, email);
        screens.add(main);
        final View header = main.get().findViewById(R.id.recommend_video_header);
        SignedIn.awaitMain(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_recommend_video).getVisibility());
        header.performClick();
        return started(RecommendVideoActivity.class);
    }

    /** The clip of the page on the screen, once it is downloaded and its VideoView plays it. */
    private static ShadowVideoView playing(RecommendVideoActivity activity) throws Exception {
        SignedIn.awaitMain(() -> activity.findViewById(R.id.video_view) != null
                && shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoPath() != null);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return video;
    }

    @Test
    public void aViewerSeesTheEntriesAndPlaysTheOnlineHostsClips() throws Exception {
        String[][] hosts = {host("HostOne"), host("HostTwo")};
        byte[][] clips = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // The host's phone uploads its clip as the app does (a videoFile part to VF recommendVideo/{me}).
            File clip = clip("clip" + i);
            clips[i] = Files.readAllBytes(clip.toPath());
            RequestParams params = new RequestParams();
            params.put("videoFile", clip, "video/mp4");
            params.setUseJsonStreamer(false);
            ArgoConstants.MY_CALL_NUMBER = hosts[i][1];
            SignedIn.Answer upload = new SignedIn.Answer(app);
            VFHelper.getInstance().postRecommendVideo(params, upload);
            assertEquals(upload.await().body, 200, (int) upload.status);
            online(hosts[i][1]);
        }
        String viewer = "v" + System.nanoTime() + "@test.example";
        SignedIn.account(app, viewer, "Viewer");

        RecommendVideoActivity videos = openRecommendedVideos(viewer);
        SignedIn.awaitMain(() -> videos.mTimeLineData.size() == 2);
        List<String> shown = new ArrayList<>();
        for (TimeLineData data : videos.mTimeLineData) {
            shown.add(data.info.user.userCallNumber);
        }
        assertTrue(shown.toString(), shown.contains(hosts[0][1]) && shown.contains(hosts[1][1]));
        ShadowVideoView video = playing(videos);
        int page = video.getVideoPath().equals(videos.mTimeLineData.get(0).videoPath) ? 0 : 1;
        int host = shown.get(page).equals(hosts[0][1]) ? 0 : 1;
        assertEquals(videos.mTimeLineData.get(page).videoPath, video.getVideoPath());
        assertArrayEquals(clips[host], Files.readAllBytes(new File(video.getVideoPath()).toPath()));

        // Turning the phone makes the screen anew, with its pages: it shows the entries and plays again.
        RecommendVideoActivity turned = (RecommendVideoActivity) screens.get(screens.size() - 1).recreate().get();
        SignedIn.awaitMain(() -> turned.mTimeLineData.size() == 2);
        playing(turned);
    }

    @Test
    public void aHostUploadsAClipFromItsProfileThatAnotherAccountPlays() throws Exception {
        String[] host = host("UploadHost");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        screens.add(SignedIn.login(app, host[0]));
        assertEquals(host[1], ArgoConstants.MY_CALL_NUMBER);

        MainActivity main = (MainActivity) screens.get(0).get();
        main.findViewById(R.id.my_profile_container).performClick();
        MyProfileDialogActivity profile = started(MyProfileDialogActivity.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.group_upload_video).getVisibility());
        profile.findViewById(R.id.btn_upload_video).performClick();
        CustomConfirmDialog notice = Dialogs.shown(CustomConfirmDialog.class);
        // The limits as the server's setting gives them: 20 MB, 30 seconds.
        assertEquals(app.getString(R.string.LN_VIDEO_UPLOAD_SIX, "20", "30"),
                ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());
        notice.findViewById(R.id.dialog_confirm).performClick();

        // The gallery answers with the chosen clip.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File clip = clip("myclip");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        SignedIn.awaitMain(() -> Dialogs.showing(AlertDialog.class) != null);
        assertEquals(app.getString(R.string.LN_VIDEO_UPLOAD_SUCCESS),
                ((TextView) Dialogs.shown(AlertDialog.class).findViewById(android.R.id.message)).getText().toString());

        // The viewer's phone: the host's app is gone and no one is signed in there.
        closeScreens();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the host's app started (the gallery) stays with it
        }
        Utils.putSharedPrefBoolean("AutoLogin", false);
        online(host[1]);
        String viewer = "v" + System.nanoTime() + "@test.example";
        SignedIn.account(app, viewer, "Viewer");
        RecommendVideoActivity videos = openRecommendedVideos(viewer);
        ShadowVideoView video = playing(videos);
        assertEquals(1, videos.mTimeLineData.size());
        assertEquals(host[1], videos.mTimeLineData.get(0).info.user.userCallNumber);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(video.getVideoPath()).toPath()));
    }
}
