/*
 * Hosts the recommended videos in a vertical ViewPager2, with one VideoFragment per entry of the
 * activity's mTimeLineData, and keeps only the selected page playing. On each selection it pauses
 * both neighbours and starts the current page. Near the end of the list it asks the activity for
 * more entries, and refreshPagerAll rebuilds all pages while keeping the current position. Pages
 * call back into it through showNext, and through mActivity for calls, reports and deletion.
 */
package com.zendaza.argo.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import logging.HttpLogger;

import com.zendaza.argo.Activity.main.RecommendVideoActivity;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Model.TimeLineData;
import com.zendaza.argo.Utils.CustomLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoPagerFragment extends BaseFragment {
    private final String TAG = VideoPagerFragment.class.getSimpleName();

    /**
     * Set by newInstance; the pages and the adapter read the timeline list and the own-video flag
     * from it.
     */
    public RecommendVideoActivity mActivity;

    public VideoPagerAdapter mVideoPagerAdapter;
    public ViewPager2 mVideoPager;
    private SwipeRefreshLayout mVideoTopRefresh;

    private VideoFragment mCurrentVideoFragment;
    private int mCurrentVideoIndex = 0;
    /**
     * Creates pages on demand from the activity's list and keeps them in videoFragmentMap; with no
     * activity, the pager has no items.
     */
    public class VideoPagerAdapter extends FragmentStateAdapter {

        /**
         * Caches each created page by position so showVideo can reach the live fragments; an
         * entry is replaced when its page is created again and all are dropped in refreshPagerAll.
         */
        private Map<Integer, VideoFragment> videoFragmentMap = new LinkedHashMap<>();

        public VideoPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            HttpLogger.v(position, "VideoPagerAdapter --- createFragment: ", TAG);

            TimeLineData timeLineData = new TimeLineData();
            if (mActivity != null) timeLineData = mActivity.mTimeLineData.get(position);

            VideoFragment videoFragment = VideoFragment.newInstance(VideoPagerFragment.this, position, timeLineData, new VideoFragment.RecommendVideoCallback() {
                @Override
                public void onError(int position) {
                }
            });
            // Replaces any earlier page cached for this position.
            videoFragmentMap.put(position, videoFragment);
            return videoFragment;
        }

        @Override
        public int getItemCount() {
            return mActivity != null ? mActivity.mTimeLineData.size() : 0;
        }

        /**
         * Returns null for a position never created or since cleared, including -1 and positions
         * past the end; showVideo skips such entries.
         */
        public VideoFragment getItem(int position) {
            return videoFragmentMap.get(position);
        }
    }

    public static VideoPagerFragment newInstance(RecommendVideoActivity mActivity) {
        VideoPagerFragment f = new VideoPagerFragment();
        f.mActivity = mActivity;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        View view = inflater.inflate(AppResources.layout.fragment_video_pager, container, false);
        // A pager the system recreated (after rotation or process restore) has no activity set and
        // no list to show; the activity adds a new one.
        if (mActivity == null) return view;

        mVideoPagerAdapter = new VideoPagerAdapter(getActivity());
        mVideoPager = view.findViewById(AppResources.id.video_vertical_pager);
        mVideoPager.setAdapter(mVideoPagerAdapter);
        mVideoPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps one page alive on each side, and these are the neighbours that showVideo pauses.
        mVideoPager.setOffscreenPageLimit(1);
        // 페이지 선택 콜백 등록
        mVideoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (mActivity != null) {
                    showVideo(position);
                    // When browsing others' videos, selecting any of the last five pages requests
                    // more entries: with 20 entries, each selection of positions 15 to 19 calls
                    // getMoreHostList.
                    if (!mActivity.isShowMyVideo && position >= mActivity.mTimeLineData.size() - 5)
                        mActivity.getMoreHostList();
                }
            }
        });

        mVideoTopRefresh = view.findViewById(AppResources.id.video_top_refresh);
        mVideoTopRefresh.setOnRefreshListener(() -> onRefreshDelayed());
        // Pull-to-refresh is disabled; if it were enabled, it would only hide the spinner 500 ms
        // later.
        mVideoTopRefresh.setEnabled(false);

        view.findViewById(AppResources.id.video_exit_btn).setOnClickListener(v -> onExitClick(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Detaches the adapter so its pages are dropped and empties the position cache so showVideo
     * cannot reach old pages. It then reattaches the adapter and returns to the saved position 200
     * ms later.
     */
    public void refreshPagerAll() {
        int position = mVideoPager.getCurrentItem();
        mVideoPager.setAdapter(null);
        mVideoPagerAdapter.videoFragmentMap.clear();
        mVideoPager.setAdapter(mVideoPagerAdapter);
        mVideoPager.postDelayed(() -> setPagerItem(position), 200);
    }

    private void setPagerItem(int position) {
        mVideoPager.setCurrentItem(position);
    }

    private void onExitClick(View v) {
        if(getActivity() != null) getActivity().finish();
    }

    private void onRefreshDelayed() {
        mVideoTopRefresh.postDelayed(() -> stopRefreshing(), 500);
    }

    private void stopRefreshing() {
        mVideoTopRefresh.setRefreshing(false);
    }

    // Entry points used by IntArgRunnable, FragmentClickListener and ActionRunnable
    static void setPagerItem(VideoPagerFragment fragment, int position) {
        fragment.setPagerItem(position);
    }

    static void onExitClick(VideoPagerFragment fragment, View v) {
        fragment.onExitClick(v);
    }

    /**
     * Routes to stopRefreshing, which ends the pull-to-refresh spinner.
     */
    static void startProgressBar(VideoPagerFragment fragment) {
        fragment.stopRefreshing();
    }

    /**
     * ViewPager2 clamps the index, so on the last page nothing changes.
     */
    public void showNext() {
        mVideoPager.setCurrentItem(mVideoPager.getCurrentItem() + 1);
    }

    /**
     * Records the selection, pauses the pages just above and below if they exist, and starts the
     * selected page. A page not yet created is skipped here and starts through onFragmentCreated
     * instead.
     */
    public void showVideo(int position) {
        mCurrentVideoIndex = position;
        mCurrentVideoFragment = mVideoPagerAdapter.getItem(position);

        if (mVideoPagerAdapter.getItem(position - 1) != null) {
            mVideoPagerAdapter.getItem(position - 1).pauseVideo();
        }

        if (mVideoPagerAdapter.getItem(position + 1) != null) {
            mVideoPagerAdapter.getItem(position + 1).pauseVideo();
        }

        if (mCurrentVideoFragment != null) {
            CustomLog.d(TAG, "startVideo() : position = " + mCurrentVideoIndex + " selected");
            mCurrentVideoFragment.startVideo();
        }
    }
}
