/*
 * Shows one recommended video as a page of the vertical pager. It fills the uploader's profile,
 * flag, call cost and buttons from its TimeLineData, downloads the video file if it is not on
 * disk, and plays it in a looping VideoView. The pager drives playback by calling startVideo on
 * the selected page and pauseVideo on its neighbours. The flags isDownloading, isLoaded and
 * isPaused carry state across these calls and across the asynchronous download and prepare
 * callbacks. User actions reach the parent pager and its RecommendVideoActivity: showing the next
 * page, placing a paid direct call, reporting, and deleting one's own video.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import logging.HttpLogger;

import com.zendaza.argo.Async.VFHelper;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.BuildConfig;
import com.zendaza.argo.Model.RecommendVideoInfo;
import com.zendaza.argo.Model.TimeLineData;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.util.HashMap;

public class VideoFragment extends BaseFragment {
    private final String TAG = VideoPagerFragment.class.getSimpleName();

    private ImageView video_thumbnail;
    private VideoView video_view;
    private View video_progress_wheel;
    private RadiusImageView video_profile_img;
    private TextView video_user_name;
    private TextView video_user_flag_text;
    private ImageView video_flag_img;
    private ImageView video_report_btn;
    private TextView video_call_cost_tv;
    private View video_call_btn;
    private View video_next_btn;
    private TextView video_index_tv;
    private View video_delete_btn;
    private ViewGroup video_profile_top;

    /**
     * Parent pager, and the route to RecommendVideoActivity through mParent.mActivity; it is null
     * in a page the system recreated.
     */
    private VideoPagerFragment mParent;
    /**
     * Index of this page in the activity's timeline list. It is used to hide the next button on
     * the last page and in error reports.
     */
    private int mPositionNumber;
    private TimeLineData mTimeLineData = new TimeLineData();
    private RecommendVideoCallback mListener;

    /**
     * True from the start of a download until onFragmentCreated; while it is set, startVideo only
     * clears isPaused.
     */
    private boolean isDownloading;
    /**
     * Set by pauseVideo and cleared at the end of startVideo. It is read when the player becomes
     * prepared, so a page paused before then stays stopped on its first frame.
     */
    private boolean isPaused;
    /**
     * Set once a path has been handed to the VideoView, so later startVideo calls only resume
     * playback.
     */
    private boolean isLoaded;

    /**
     * Fields are set directly rather than through arguments, so a fragment recreated by the system
     * has a null parent, a null listener and an empty TimeLineData; onCreateView then leaves it
     * blank, and the pager makes its pages anew.
     */
    public static VideoFragment newInstance(VideoPagerFragment parent, int positionNumber, TimeLineData timeLineData, RecommendVideoCallback listener) {
        VideoFragment f = new VideoFragment();
        f.mParent = parent;
        f.mPositionNumber = positionNumber;
        f.mTimeLineData = timeLineData;
        f.mListener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requests a stable system UI layout while the page is shown.
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        View view = inflater.inflate(AppResources.layout.fragment_video, container, false);

        video_thumbnail = view.findViewById(AppResources.id.video_thumbnail);
        video_view = view.findViewById(AppResources.id.video_view);
        video_progress_wheel = view.findViewById(AppResources.id.video_progress_wheel);
        video_profile_top = view.findViewById(AppResources.id.video_profile_top);
        video_profile_img = view.findViewById(AppResources.id.video_profile_img);
        video_user_name = view.findViewById(AppResources.id.video_user_name);
        video_flag_img = view.findViewById(AppResources.id.video_flag_img);
        video_user_flag_text = view.findViewById(AppResources.id.video_user_flag_text);
        video_report_btn = view.findViewById(AppResources.id.video_report_btn);
        video_call_btn = view.findViewById(AppResources.id.video_call_btn);
        video_call_cost_tv = view.findViewById(AppResources.id.video_call_cost_tv);
        video_next_btn = view.findViewById(AppResources.id.video_next_btn);
        video_index_tv = view.findViewById(AppResources.id.video_index_tv);
        video_delete_btn = view.findViewById(AppResources.id.video_delete_btn);

        // A page the system recreated (after rotation or process restore) has no data to show.
        if (mParent == null) return view;

        // initFragment dereferences mParent and mTimeLineData.info, so it must run after the null
        // check above.
        initFragment();

        // Playback waits until the file is on disk, which happens either at once or after the
        // download; onFragmentCreated then hides the wheel and calls startVideo.
        checkDownloadVideo(() -> onFragmentCreated());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without rewinding and without setting isPaused, unlike pauseVideo.
        video_view.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the view on every resume; isPaused and isLoaded are not consulted here.
        video_view.start();
    }

    @Override
    public void onDestroyView() {
        // Stops playback and resets the flags while the view fields still point at this view
        // hierarchy.
        clearFragment();
        super.onDestroyView();
    }

    public void initFragment() {

        // Starts from a blank page with all flags false, so text, images or playback from an
        // earlier bind never show.
        clearFragment();

        CustomLog.d(TAG, "initFragment: " + mPositionNumber);

        RecommendVideoInfo.User user = mTimeLineData.info.user;

        // A result of 25535 from the user image table leads straight to setProfileImage. Any other
        // result asks the activity to download the image first, passing setProfileImage as its
        // callback.
        if (DBHelper.getInstance().isInserted("UserImgTable", user.userCallNumber) == 25535)
            setProfileImage();
        else
            mParent.mActivity.userProfileImgDownload(user.userCallNumber, () -> setProfileImage());

        video_user_name.setText(mTimeLineData.info.user.userName);

        String countryCode = user.countryCode;
        // The flag image and country text are filled only when a country code is present; without
        // one they keep the blanks set by clearFragment.
        if (countryCode != null) {
            FlagData.Country country = FlagData.valueOf(AsciiCase.upper(countryCode));
            // 국기 이미지 로드
            DrawableTypeRequest<Integer> flagRequest = Glide.with(getActivity()).load(country.getDrawableId());
            flagRequest.fitCenter();
            flagRequest.into(video_flag_img);
            video_user_flag_text.setText(UserInfo.getDisplayCountryCode(user.countryCode));
        }

        // The report button stays hidden until startVideo hands a file to the player.
        video_report_btn.setVisibility(View.GONE);
        video_report_btn.setOnClickListener(v -> onReportClick(user, v));

        String directCallCost = "0";
        // The cached token cost map is looked up by the host's payDirectCallTokenId; when no map
        // is cached, the text shows a cost of 0.
        HashMap map = (HashMap) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);
        if (map != null)
            directCallCost = "" + map.get(mTimeLineData.info.host.payDirectCallTokenId);

        // The cost and the token name from BuildConfig.TOKEN fill the LN_DIRECTCALL_COST string.
        video_call_cost_tv.setText(getString(AppResources.string.LN_DIRECTCALL_COST, directCallCost, getString(BuildConfig.TOKEN)));
        video_call_btn.setOnClickListener(v -> onCallClick(user, v));

        video_next_btn.setOnClickListener(v -> onNextClick(v));
        // Compares against the activity's list size, so the last page (for example, position 9 of
        // 10) has no next button; clearFragment made the button visible again for every other
        // page.
        if (mPositionNumber == mParent.mActivity.mTimeLineData.size() - 1)
            video_next_btn.setVisibility(View.GONE);

        video_delete_btn.setOnClickListener(v -> onDeleteClick(v));

        // In own-video mode the profile header and call button are hidden and the delete button is
        // shown, unless the list holds a single video.
        if (mParent.mActivity.isShowMyVideo) {
            video_profile_top.setVisibility(View.GONE);
            video_delete_btn.setVisibility(View.VISIBLE);
            video_call_btn.setVisibility(View.GONE);

            if (mParent.mActivity.mTimeLineData.size() == 1)
                video_delete_btn.setVisibility(View.GONE);//유일한 자기동영상은 삭제 버튼을 숨긴다.
        } else {
            // Both visibilities are set explicitly because clearFragment resets neither button.
            video_delete_btn.setVisibility(View.GONE);
            video_call_btn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the thumbnail bytes stored for the uploader; when none are stored, it loads the default
     * profile resource for "F" through Glide. Any exception is only printed.
     */
    private void setProfileImage() {
        try {
            byte[] imgBytes = DBHelper.getInstance().getUserThumbImg(mTimeLineData.info.user.userCallNumber);
            if (imgBytes != null && imgBytes.length != 0) {
                Bitmap image = Utils.createThumbnail(imgBytes);
                video_profile_img.setImageBitmap(image);
            } else {
                int resId = GlobalApplication.getDefaultProfileResId("F");

                // 기본 프로필 이미지 로드
                DrawableTypeRequest<Integer> profileRequest = Glide.with(getContext()).load(resId);
                profileRequest.fitCenter();
                profileRequest.into(video_profile_img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearFragment() {
        CustomLog.d(TAG, "clearFragment: " + mPositionNumber);
        // Clears the media first and shows the progress wheel, so a rebound page appears to be
        // loading until onFragmentCreated hides the wheel.
        video_thumbnail.setImageBitmap(null);
        video_view.stopPlayback();

        video_progress_wheel.setVisibility(View.VISIBLE);

        video_profile_img.setImageDrawable(null);
        video_user_name.setText("");
        video_flag_img.setImageDrawable(null);
        video_user_flag_text.setText("");
        video_call_cost_tv.setText("");
        video_next_btn.setVisibility(View.VISIBLE);
        // All three flags return to false, so the next startVideo treats the page as not yet
        // loaded.
        isDownloading = false;
        isLoaded = false;
        isPaused = false;
    }

    /**
     * Calls listener.done at once when the file at videoPath exists. Otherwise it sets
     * isDownloading and requests the video by the uploader's call number and video number.
     */
    private void checkDownloadVideo(BaseActivity.DoneListener listener) {
        File file = new File(mTimeLineData.videoPath);
        CustomLog.d(TAG, "checkDownloadVideo: " + mTimeLineData.videoPath);
        if (file.exists()) {
            listener.done();
        } else {

            isDownloading = true;

            final RecommendVideoInfo info = mTimeLineData.info;
            final String mUserCallNumber = info.user.userCallNumber;
            final int mVideoNumber = info.video.videoNumber;

            VFHelper.getInstance().getRecommendVideoDownload(mUserCallNumber, mVideoNumber, new CallbackHandler(getContext()) {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBody, throwable);
                    // Leaves the downloading state; with no file, startVideo reports the error.
                    listener.done();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // A missing or empty body returns without calling done, so isDownloading stays
                    // true and the progress wheel stays visible.
                    if (null == responseBody || 0 == responseBody.length)
                        return;

                    try {
                        CustomLog.d(TAG, "getRecommendVideoDownload onSuccess : " + mUserCallNumber + " , " + mVideoNumber);

                        // Writes the bytes under videoDir as videoName. done runs only if the file
                        // now exists at videoPath, and an exception while saving also skips it.
                        Utils.createDirectoryAndSaveFile(responseBody, mTimeLineData.videoDir, mTimeLineData.videoName);

                        File tmpFile = new File(mTimeLineData.videoPath);
                        if (tmpFile.exists())
                            listener.done();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Called by the pager for the selected page and by onFragmentCreated. While downloading, it
     * only clears isPaused; the first call after the file is ready hands it to the VideoView and
     * shows the report button. Later calls resume only a page that pauseVideo stopped.
     */
    public void startVideo() {
        if (isDownloading) {
            this.isPaused = false;
            return;
        }

        if (!isLoaded) {
            File file = new File(mTimeLineData.videoPath);
            if (file.exists()) {
                isLoaded = true;

                if (video_view != null) {
                    video_view.setVideoPath(mTimeLineData.videoPath);
                    video_view.setOnPreparedListener(mp -> onVideoPrepared(mp));
                    video_view.start();
                    video_report_btn.setVisibility(View.VISIBLE);
                }
            } else {
                // If the download step ended without a file, the page reports its position to the
                // listener instead of playing.
                mListener.onError(mPositionNumber);
            }
        } else {
            if (isPaused) {
                CustomLog.d(TAG, "startVideo() : position = " + mPositionNumber + " done.");
                if (video_view != null) video_view.start();
            }
        }
        // Runs on every path, so the page counts as playing once startVideo returns; a prepare
        // that completes later still sees any pauseVideo made in the meantime.
        this.isPaused = false;
    }

    /**
     * Sets looping on the prepared player. If pauseVideo ran before preparation finished, it
     * rewinds and pauses so an off-screen neighbour does not play.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        mp.setLooping(true);

        if (isPaused) {
            video_view.seekTo(0);
            video_view.pause();
        } else {
            CustomLog.d(TAG, "startVideo() : position = " + mPositionNumber + " done.");
        }
    }

    /**
     * Rewinds to the first frame only while playing, so a resumed page starts over. isPaused is
     * set in every case, so a pending prepare or a later startVideo sees it.
     */
    public void pauseVideo() {
        CustomLog.d(TAG, "  pauseVideo() : position = " + mPositionNumber);
        if (video_view != null && video_view.isPlaying()) {
            video_view.seekTo(0);
            video_view.pause();
        }
        isPaused = true;
    }

    /**
     * Shared end point for an existing file and for both download outcomes. It ends the
     * downloading state before calling startVideo, which would otherwise return early.
     */
    private void onFragmentCreated() {
        isDownloading = false;

        video_progress_wheel.setVisibility(View.GONE);

        CustomLog.d(TAG, "startVideo() : position = " + mPositionNumber + " create");

        startVideo();
    }

    /**
     * Negative button of the delete dialog; it dismisses the dialog without deleting anything.
     */
    public static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteVideoFromServer();
    }

    /**
     * Asks for confirmation; only the positive button reaches deleteVideoFromServer.
     */
    private void onDeleteClick(View v) {
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getContext());
        // 삭제 확인 메시지 설정
        deleteBuilder.setMessage(getString(AppResources.string.LN_VIDEO_DELETE_REQ));
        deleteBuilder.setPositiveButton(getString(AppResources.string.LN_DELETE), (dialog, which) -> onDeleteConfirmed(dialog, which));
        deleteBuilder.setNegativeButton(getString(AppResources.string.LN_CANCEL), VideoFragment::onCancelClick);
        deleteBuilder.create().show();
    }

    private void onNextClick(View view) {
        // The pager moves one page down; this button is hidden on the last page.
        mParent.showNext();
    }

    /**
     * Deletes by uploader call number and video number. On success the activity reloads the
     * own-video list; on failure the status is only logged after the base handler runs.
     */
    private void deleteVideoFromServer() {

        RecommendVideoInfo info = mTimeLineData.info;

        final String mUserCallNumber = info.user.userCallNumber;
        final int mVideoNumber = info.video.videoNumber;

        VFHelper.getInstance().deleteRecommendVideo(mUserCallNumber, mVideoNumber, new CallbackHandler(getContext()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                HttpLogger.v(statusCode, "deleteRecommendVideo onFailure : ", TAG);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d(TAG, "deleteRecommendVideo onSuccess : " + mUserCallNumber + " , " + mVideoNumber);

                mParent.mActivity.refreshMyVideoList();
            }

        });
    }

    private void onCallClick(RecommendVideoInfo.User user, View v) {
        // The call carries the uploader's call number and language, the recommend-video
        // direct-call event type, and the host's token id, which is the same id used for the
        // displayed cost.
        mParent.mActivity.procDirectCall(user.userCallNumber, user.languageCode, ArgoConstants.AppEventType.RECOMMEND_VIDEO_PAY_DIRECT_CALL, mTimeLineData.info.host.payDirectCallTokenId);
    }

    private void onReportClick(RecommendVideoInfo.User user, View v) {
        mParent.mActivity.showReportDialog(user.userCallNumber);
    }

    // Entry points used by VideoDoneListener, VideoUserClickListener and VideoViewClickListener
    static void onVideoDone(VideoFragment fragment) {
        fragment.onFragmentCreated();
    }

    static void onVideoListDone(VideoFragment fragment) {
        fragment.setProfileImage();
    }

    static void onUserProfileClick(VideoFragment fragment, RecommendVideoInfo.User user, View v) {
        // Opens the report dialog, as the report button does.
        fragment.onReportClick(user, v);
    }

    static void onUserFollowClick(VideoFragment fragment, RecommendVideoInfo.User user, View v) {
        // Places the direct call, as the call button does.
        fragment.onCallClick(user, v);
    }

    static void onVideoViewClick(VideoFragment fragment, View v) {
        // Advances the pager, as the next button does.
        fragment.onNextClick(v);
    }

    static void onVideoButtonClick(VideoFragment fragment, View v) {
        // Opens the delete confirmation dialog.
        fragment.onDeleteClick(v);
    }

    static void onVideoDialogClick(VideoFragment fragment, DialogInterface dialog, int which) {
        // Deletes at once, with no dialog.
        fragment.onDeleteConfirmed(dialog, which);
    }

    /**
     * Receives the page position when startVideo finds no video file after the download step.
     */
    public interface RecommendVideoCallback {
        void onError(int position);
    }
}
