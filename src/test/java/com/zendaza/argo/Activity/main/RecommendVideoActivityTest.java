package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Async.VFHelper;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DataCash;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The recommended-video pager: its entries come from the VF server's infos of the cached hosts. */
@RunWith(RobolectricTestRunner.class)
public class RecommendVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServers.api();
    }

    @Test
    public void showsVideoOfRecommendedHostFromVf() throws Exception {
        // The host uploads a video to the VF server as the app does (videoFile part).
        UserInfo host = SignedIn.user(app, "VideoHost");
        File clip = new File(app.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        RequestParams params = new RequestParams();
        params.put("videoFile", clip, "video/mp4");
        params.setUseJsonStreamer(false);
        SignedIn.Answer upload = new SignedIn.Answer(app);
        VFHelper.getInstance().postRecommendVideo(params, upload);
        assertEquals(upload.await().body, 200, (int) upload.status);
        int videoNumber = new JSONObject(upload.body).getJSONObject("video").getInt("videoNumber");

        // Another account views; the host list is what getRecommendUserList caches.
        SignedIn.user(app, "Viewer");
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST,
                Collections.singletonList(host.getUserCallNumber()));
        DataCash.getInstance().put(DataCashKeys.CASH_KEY_RECOMMEND_VIDEO_HOST_LIST_RAW, host.getUserCallNumber());

        ActivityController<RecommendVideoActivity> controller =
                Robolectric.buildActivity(RecommendVideoActivity.class).setup();
        final RecommendVideoActivity activity = controller.get();
        SignedIn.awaitMain(() -> activity.findViewById(R.id.video_user_name) != null
                && ((TextView) activity.findViewById(R.id.video_user_name)).length() > 0);

        assertFalse(activity.isFinishing());
        assertEquals(1, activity.mTimeLineData.size());
        assertEquals(host.getUserCallNumber(), activity.mTimeLineData.get(0).info.user.userCallNumber);
        assertEquals(videoNumber, activity.mTimeLineData.get(0).info.video.videoNumber);
        assertEquals("VideoHost", ((TextView) activity.findViewById(R.id.video_user_name)).getText().toString());
        controller.pause().stop().destroy();
    }
}
