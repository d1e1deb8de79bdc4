package com.zendaza.argo.Fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.CheckBox;
import android.widget.ImageView;

import adcore.AdLoader;
import ads.AdView;
import androidx.appcompat.app.f_2;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DialogClickDispatcher;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Manager.SanctionCenter;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.WizardContentData;
import com.zendaza.argo.Reaction.CallReactionController;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.KeyboardHeightProvider;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;
import com.zendaza.argo.Utils.Utils;
import dialogs.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.webrtc.EglRenderer;
import org.webrtc.SurfaceViewRenderer;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener
{

    /**
     * Per-peer controls that setUserInfo hides whenever a new peer is found.
     */
    private static final int[] PEER_BUTTON_IDS = {
        AppResources.id.btn_add_user,
        AppResources.id.btn_like,
        AppResources.id.btn_private_chat,
        AppResources.id.report_btn
    };

    SurfaceViewRenderer localRender; /* webrtc 화면 */

    private SurfaceViewRenderer remoteRender;

    String currentCallNumber;

    byte[] currentProfile;

    UserInfo mUserInfo;

    private ImageView blurFrame;

    boolean nsfwHasReported = false;

    public int index;

    private CallPagerFragment mParent;

    public interface CaptureData { void onCapture(Bitmap bitmap); }

    LoadingDialog mLoadingDialog;

    AlertDialog bluerConfirDialog;

    ViewGroup mAdvertiseView;

    ViewGroup mProgressView;

    // 광고
    AdView mAdView;

    ObjectAnimator mProgressAnimation;

    CallReactionController mReactionController;

    boolean isDisconnecting;

    boolean isPrivateChat;

    private boolean isBlurEnabled, dataChannelEnabled;

    private long mPeerFoundTimeMs;

    private KeyboardHeightProvider keyboardHeightProvider;

    View mView;

    final List<DialogInterface> mMatchDialogs = new ArrayList<>();

    /**
     * The handler runs on the main looper, so everything it handles touches views on the UI
     * thread.
     */
    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "ARPAGER onCreateView : " + index);

        mParent = (CallPagerFragment)getParentFragment();
        // The view is kept across view recreation inside the pager, so it is only inflated and set
        // up the first time; later calls only rebuild the ad view that onDestroyView released.
        if (mView == null) {
            mView = inflater.inflate(AppResources.layout.fragment_call, container, false);
            mView.setOnTouchListener(null);
            mView.setOnClickListener(null);

            if (ArgoConstants.shouldApplyFlagSecure()) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            initComponent();

            // Data channel features default to on when the preference was never set.
            dataChannelEnabled = Utils.getSharedPrefBoolean(getString(AppResources.string.pref_enable_datachannel_key), true);

            if (dataChannelEnabled) {
                initWizardView();
            }
        } else {
            if (mAdView == null) {
                createAdView();
                mAdView.setVisibility(View.INVISIBLE);
            }
        }

        return mView;
    }

    @Override
    public void onPauseFragment()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onPauseFragment");
    }

    @Override
    public void onResumeFragment()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onResumeFragment");

        try
        {
            CheckBox box = mView.findViewById(AppResources.id.blurry_option_check);
            // The checkbox shows the inverse of the stored preference: checked means blur is off.
            // Missing view or context makes this a no-op.
            box.setChecked(!Utils.getSharedPrefBoolean(getContext().getString(AppResources.string.pref_blurry_option_enable), true));
        }
        catch(NullPointerException e){}
    }

    @Override
    public void onDestroy()
    {
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "ARPAGER onDestroy : " + index);

        super.onDestroy();

        // Handler messages are cleared after destruction so none of them run against a destroyed
        // fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        try {
            // A failed release still clears the reference, so a broken renderer is not released a
            // second time; releaseRenderers follows the same rule.
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "localRender release error: " + e);
            localRender = null;
        }
        try {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "remoteRender release error: " + e);
            remoteRender = null;
        }
        // The loader is detached from the ad view before the view is reset, and destroyed last, so
        // the view no longer points at a destroyed loader.
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            AdLoader loader = mAdView.loader;
            mAdView.loader = null;
            mAdView.removeAllViews();
            mAdView.detachContent();
            mAdView.resetState();
            if (loader != null) loader.destroy();
            mAdView = null;
        }

        currentProfile = null;
        if (bluerConfirDialog != null) { if (bluerConfirDialog.isShowing()) bluerConfirDialog.dismiss(); bluerConfirDialog = null; }
        if (blurFrame != null) blurFrame.setImageDrawable(null);
    }

    @Override
    public void onDisconnect()
    {
        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onDisconnect, " + isDisconnecting);
        // Guards against running the disconnect sequence twice while a disconnect is already in
        // progress; onStartCall clears the flag for the next call.
        if (!isDisconnecting) {
            isDisconnecting = true;
            isPrivateChat = false;
            clearHeartReactions();
            // Pending delayed messages tied to the current peer are dropped before the teardown
            // messages are queued, so none of them fire after the call has ended.
            mHandler.removeMessages(1018);
            mHandler.removeMessages(1021);
            mHandler.removeMessages(1022);
            mHandler.removeMessages(1023);
            stopNsfwSession();
            stopSelfNsfwSession();
            mHandler.sendEmptyMessage(1020);
            // The loading dialog is only closed through the handler when one exists, so message
            // 1005 is never sent with nothing to close.
            if (mLoadingDialog != null) mHandler.sendEmptyMessage(1005);
            disableDisconnectBtn();
            mHandler.sendEmptyMessage(1004);

            // Only the host reports the matching result, here and in onReMatch, so each match is
            // reported once rather than by both sides.
            if (ArgoConstants.amIHost()) sendHostMatchingResult();
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation)
    {
        Log.i(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onKeyboardHeightChanged in pixels: " + height);

        Activity activity = getActivity();
        // Keyboard callbacks can arrive after the fragment is detached or its view is gone, so
        // they are ignored then.
        if (activity == null || !isAdded() || mView == null)
        {
            return;
        }

        int navigationBarHeight = 0;

        if (Build.VERSION.SDK_INT >= 35) // Build.VERSION_CODES.VANILLA_ICE_CREAM
        {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = metrics.getWindowInsets().getInsets(WindowInsets.Type.navigationBars());

            navigationBarHeight = insets.bottom;

            Log.i(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onKeyboardHeightChanged in navigationBarHeight: " + navigationBarHeight);
        }

        // On API 35 and above the measured height includes the navigation bar inset, so only a
        // height larger than that inset counts as an open keyboard; below API 35 the inset stays 0
        // and any positive height counts.
        if (height > navigationBarHeight)
        {
            // keyboard is opened
            mHandler.post(new com.facebook.fresco.animation.bitmap.preparation.ondemandanimation.a_2(this, height, navigationBarHeight, 2));
        }
        else
        {
            if (mView.findViewById(AppResources.id.call_chat_text_container).getVisibility() == View.VISIBLE)
                mView.findViewById(AppResources.id.call_chat_text_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(FragmentMessage code, HashMap<String, Object> data)
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , CallPage OnMessage : " + code.name());

        if (isAdded())
        {
            if (code == FragmentMessage.CHANGE_CALL)
            {
                if (mAdvertiseView.getVisibility() == View.VISIBLE)
                    mAdvertiseView.setVisibility(View.GONE);

                if (mProgressView.getVisibility() == View.VISIBLE)
                    mProgressView.setVisibility(View.GONE);
            }
            else if (code == FragmentMessage.TELEPHONY_CALL)
            {
                if (mAdvertiseView.getVisibility() == View.VISIBLE)
                    mAdvertiseView.setVisibility(View.GONE);

                if (mProgressView.getVisibility() == View.VISIBLE)
                    mProgressView.setVisibility(View.GONE);
            }
            else if (code == FragmentMessage.RECEIVE_FRIEND_REQUEST)
            {
                UserInfo matchInfo = (UserInfo) data.get("userInfo");
                if (matchInfo == null) return;

                // A friend request is only shown when it comes from the peer currently in the
                // call; requests from earlier peers are ignored.
                if (mUserInfo != null && mUserInfo.getUserCallNumber().equals(matchInfo.getUserCallNumber()))
                {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this.getContext());
                    builder.setPositiveButton(getString(AppResources.string.LN_ACCEPT), new UserInfoClickListener(this, matchInfo, 0));
                    builder.setNegativeButton(getString(AppResources.string.LN_DENY), new UserInfoClickListener(this, matchInfo, 2));
                    builder.setNeutralButton(getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(9));
                    f_2 params = (f_2) builder.params;
                    params.m = false;
                    params.f = (String)data.get("msg") + "\n" + getString(AppResources.string.LN_FRIEND_ACCEPT);

                    Dialog dialog = builder.create();
                    // Dialogs are tracked in mMatchDialogs so they can be found again after this
                    // point.
                    mMatchDialogs.add(dialog);
                    dialog.show();
                }
            }
            else if (code == FragmentMessage.RECEIVE_PRIVAE_CHAT_REQUEST)
            {
                UserInfo matchInfo = (UserInfo) data.get("userInfo");

                // Unlike the friend request branch, this path assumes userInfo is present in data
                // and that mUserInfo is set.
                if (mUserInfo.getUserCallNumber().equals(matchInfo.getUserCallNumber()))
                {
                    // PRIVATE_CHAT_STATUS holds the ordinal of a PrivateChatRequestSubType; each
                    // request is answered at most once because the status is reset to -1
                    // afterwards.
                    if (ArgoConstants.PRIVATE_CHAT_STATUS == ArgoConstants.PrivateChatRequestSubType.REQ.ordinal())
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(this.getContext());
                        builder.setPositiveButton(getString(AppResources.string.LN_ACCEPT), new PrivateChatRequestClickListener(this, data, 0));
                        builder.setNegativeButton(getString(AppResources.string.LN_DENY), new PrivateChatRequestClickListener(this, data, 1));
                        builder.setNeutralButton(getString(AppResources.string.LN_CANCEL), new DialogClickDispatcher(12));
                        f_2 params = (f_2) builder.params;
                        params.m = false;
                        params.f = (String)data.get("msg") + "\n\n" + getString(AppResources.string.LN_FRIEND_ACCEPT);

                        Dialog dialog = builder.create();
                        mMatchDialogs.add(dialog);
                        dialog.show();
                    }
                    else if (ArgoConstants.PRIVATE_CHAT_STATUS == ArgoConstants.PrivateChatRequestSubType.ACCEPT.ordinal())
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(this.getContext());
                        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new CallDialogClickListener(this, 4));
                        f_2 params = (f_2) builder.params;
                        params.m = false;
                        params.f = (String)data.get("msg") + "\n\n" + getString(AppResources.string.LN_START_PRIVATE_CHAT);

                        Dialog dialog = builder.create();
                        mMatchDialogs.add(dialog);
                        dialog.show();

                        // Accepting enters private chat right away; the confirm dialog only
                        // informs the user.
                        enterPrivateChat();
                    }
                    else if (ArgoConstants.PRIVATE_CHAT_STATUS == ArgoConstants.PrivateChatRequestSubType.IGNORE.ordinal())
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(this.getContext());
                        builder.setPositiveButton(getString(AppResources.string.LN_CONFIRM), new DialogClickDispatcher(5));
                        f_2 params = (f_2) builder.params;
                        params.m = false;
                        params.f = (String)data.get("msg") + "\n\n" + getString(AppResources.string.LN_CANCEL_PRIVATE_CHAT);

                        Dialog dialog = builder.create();
                        mMatchDialogs.add(dialog);
                        dialog.show();
                    }

                    ArgoConstants.PRIVATE_CHAT_STATUS = -1;
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onPause");

        super.onPause();

        // The keyboard provider is closed on every pause, so callbacks stop while the fragment is
        // not in the foreground.
        if (keyboardHeightProvider != null)
        {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider.close();
            keyboardHeightProvider = null;
        }

        if (mProgressAnimation != null)
            mProgressAnimation.cancel();

        clearHeartReactions();

        CallPagerFragment parent = (CallPagerFragment) getParentFragment();
        // The UI stays as it is when the pause comes from the parent's purchase dialog.
        if (parent != null && !parent.bPauseWithPurchaseDialog)
        {
            CustomLog.e("CallFragment" + hashCode(), "onPause hide ui s");
            hideUI();
        }

    }

    @Override
    public void onShowUserInfo(UserInfo userInfo)
    {
        mUserInfo = userInfo;
        currentCallNumber = mUserInfo.getUserCallNumber();
        DBHelper.noteMatchPeer(currentCallNumber);

        mHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onShowChat(String userNick, String text)
    {
        showRecieverChatLayout(userNick, text);
    }

    @Override
    public void onShowChatWithEnglish(String userNick, String text) {
        String sourceLangCode = ArgoConstants.LANGUAGE_CODE;
        String targetLangCode = "en";

        // Translation is skipped when there is no language code or it is already English; the
        // original text is shown directly.
        if (sourceLangCode != null && !sourceLangCode.isEmpty() &&
                !targetLangCode.equalsIgnoreCase(sourceLangCode) && getContext() != null) {
            GoogleTranslator.translate(
                    getContext(),
                    text,
                    targetLangCode,
                    sourceLangCode,
                    new ChatTranslationCallback(this, userNick, text, 3)
            );
        } else {
            showRecieverChatLayout(userNick, text);
        }
    }

    @Override
    public void onPrivateChat(int mode, String peer) {
        // Messages arriving before a peer is known, or after the fragment is detached, are
        // dropped.
        if (getActivity() == null || mUserInfo == null) return;

        getActivity().runOnUiThread(new IntArgRunnable(mode, 1, this));
    }

    @Override
    public void onShowIcon(int emoticonDownloadType, String name, String url)
    {
        if (emoticonDownloadType < 0) return;

        CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onShowIcon, " + emoticonDownloadType + " , " + name + " , " + url);
        if (name != null)
        {
            // Names starting with "like" show the like animation through message 1013 and never
            // touch the emoticon folder.
            if (name.startsWith("like"))
            {
                try
                {
                    CustomLog.d("CallFragment" + hashCode(), "onShowLike");
                    Message msg = new Message();
                    msg.what = 1013;

                    mHandler.sendMessage(msg);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    String path = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT" + File.separator + name + ".webp";

                    CustomLog.d("CallFragment" + hashCode(), "onShowIcon, " + path);

                    // The name comes from the peer and is joined into the path as it is, so the
                    // resulting file is checked against the CONTENT directory before it is read or
                    // downloaded; a name holding "../" is dropped here.
                    File file = new File(path);
                    File contentDir = new File(ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT");
                    if (!isInsideDir(contentDir, file))
                    {
                        return;
                    }

                    if (file.exists())
                    {
                        CustomLog.d("CallFragment" + hashCode(), "onShowIcon, path : " + path);

                        Message msg = new Message();
                        msg.what = 1012;
                        msg.obj = path;
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        // emoticon not stored locally yet
                        downloadEmoticonItem(name);
                    }

                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // With no name, emoticonDownloadType is an index into the WizardContents enum; an
            // index past the last constant is ignored, and negatives were already rejected at the
            // top of the method.
            WizardContentData.WizardContents[] values = WizardContentData.WizardContents.values();
            if (emoticonDownloadType >= 0)
            {

                CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), "onShowIcon, " + values.length + " , " + emoticonDownloadType + " , " + (emoticonDownloadType > values.length - 1));
                if (emoticonDownloadType <= values.length - 1)
                {

                    Message msg = new Message();
                    msg.what = 1012;
                    msg.arg1 = 1;
                    msg.obj = values[emoticonDownloadType].name();
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onStartCall()
    {
        try
        {
            if (isAdded())
            {
                CustomLog.d("CallFragment", "     ARMATCHDETAIL onStartCall");
                isDisconnecting = false;
                isBlurEnabled = Utils.getSharedPrefBoolean(getString(AppResources.string.pref_blurry_option_enable), true);
                mHandler.sendEmptyMessage(1017);

                // a warning or sanction dialog on screen ends the new call right away
                boolean warningShowing = mParent != null && mParent.mWarningDialog != null && mParent.mWarningDialog.isShowing();
                if (warningShowing || SanctionCenter.get().isDialogShowing())
                    onPressDisconnect();
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateUserProfile(byte[] profile)
    {
        currentProfile = profile;
        mHandler.sendEmptyMessage(1002);
    }

    public void onPeerReaction(String kind, int count, long seq) {
        if (mReactionController == null || mView == null || !isAdded()) return;
        mReactionController.onPeerReaction(kind, count, seq);
    }

    @Override
    public void onTimeout()
    {
        mHandler.sendEmptyMessage(1016);
    }

    @Override
    public void onReportDone() {
        mView.findViewById(AppResources.id.report_btn).setEnabled(true);
    }

    @Override
    public void onRecieveGift(String name, int count)
    {
        // The gift count is added to the stored heart balance, starting from 0 when nothing is
        // stored; for example 5 stored plus a count of 3 stores 8.
        int reward = Utils.getSharedPrefInt(getString(AppResources.string.pref_remain_heart), 0) + count;
        Utils.putSharedPrefInt(getString(AppResources.string.pref_remain_heart), reward);

        if (getActivity() != null)
            getActivity().runOnUiThread(new CallStringRunnable(this, name, 0));
    }

    @Override
    public void onResume()
    {
        CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder("CallFragment")), hashCode() + " , onResume");
        super.onResume();
    }

    @Override
    public void onPrepareMatching(boolean immediate)
    {
        CustomLog.d("CallFragment", "     ARMATCHDETAIL onPrepareMatching : setRematchText=" + immediate);
        // A pending 1018 message from the previous match is cancelled so it does not fire during
        // the new matching.
        mHandler.removeMessages(1018);
        if (getActivity() != null) getActivity().runOnUiThread(new CallBooleanRunnable(this, immediate, 1));
    }

    @Override
    public void onReMatch(boolean immediate)
    {
        CustomLog.d("CallFragment", "     ARMATCH onReMatch : setRematchText=" + immediate + " ==============================");

        mHandler.removeMessages(1021);
        mHandler.removeMessages(1022);
        mHandler.removeMessages(1023);
        isPrivateChat = false;
        stopNsfwSession();
        // The NSFW report flag is reset only on rematch, so a new peer can be reported again.
        nsfwHasReported = false;
        stopSelfNsfwSession();

        // A blur confirm dialog left over from the previous peer is cancelled, not just dismissed.
        if (bluerConfirDialog != null && bluerConfirDialog.isShowing()) { bluerConfirDialog.cancel(); bluerConfirDialog = null; }

        if (getActivity() != null) getActivity().runOnUiThread(new CallBooleanRunnable(this, immediate, 0));

        if (ArgoConstants.amIHost()) sendHostMatchingResult();
    }

    public void releaseRenderers()
    {
        try {
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "releaseRenderers localRender error: " + e);
            localRender = null;
        }
        try {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        } catch (Exception e) {
            CustomLog.e("CallFragment", "releaseRenderers remoteRender error: " + e);
            remoteRender = null;
        }
    }

    public void setUserInfo(UserInfo userInfo)
    {
        mUserInfo = userInfo;
        currentCallNumber = mUserInfo.getUserCallNumber();
        DBHelper.noteMatchPeer(currentCallNumber);
        // elapsedRealtime is used so the found time keeps counting through device sleep and is not
        // affected by wall clock changes.
        mPeerFoundTimeMs = SystemClock.elapsedRealtime();
        clearShownPeer();   // new match: stale shown flags no longer apply

        // Peer state is recorded even when the view is not ready, but the controls are only
        // touched while the fragment is attached.
        if (mView == null || !isAdded()) return;

        // controls of the previous peer still visible when a new peer is found are reported as an anomaly
        if (mView.findViewById(AppResources.id.btn_add_user).getVisibility() == View.VISIBLE
                || mView.findViewById(AppResources.id.user_profile_container).getVisibility() == View.VISIBLE)
            reportPeerButtonAnomaly("leftover-at-peer-found");

        mHandler.removeMessages(1018);

        // The profile and every per-peer button start hidden for a new peer.
        mView.findViewById(AppResources.id.user_profile_container).setVisibility(View.GONE);
        for (int id : PEER_BUTTON_IDS)
            mView.findViewById(id).setVisibility(View.GONE);
    }

    private static void _lambda$onPrivateChat$75(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onPrivateChat$73(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$showRequestPrivateChatDialog$41(DialogInterface dialog, int which)
    {
    }

    public static class TestFrameListener implements EglRenderer.FrameListener
    {
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Bitmap storedBitmap;
        boolean bitmapReceived;

        private TestFrameListener()
        {
        }

        @Override
        public synchronized void onFrame(Bitmap bitmap)
        {
            bitmapReceived = true;
            storedBitmap = bitmap;
            // Wakes a thread blocked in waitForBitmap; this must run under the same monitor, which
            // the synchronized methods give.
            notify();
        }

        /**
         * Clears the received flag so the next waitForBitmap blocks until a new frame arrives, but
         * the last bitmap is still returned.
         */
        public synchronized Bitmap resetAndGetBitmap()
        {
            bitmapReceived = false;
            return storedBitmap;
        }

        /**
         * Waits up to timeoutMiss milliseconds for onFrame. Each wait uses the full timeout rather
         * than the time left, so a spurious wakeup can push the total wait past the limit; the
         * remainder check only ends the loop once the deadline has already passed.
         */
        public synchronized boolean waitForBitmap(int timeoutMiss) throws InterruptedException
        {
            final long endTimeMs = System.currentTimeMillis() + timeoutMiss;
            while (!bitmapReceived)
            {
                final long remainderMs = endTimeMs - System.currentTimeMillis();
                if (remainderMs < 0)
                {
                    return false;
                }
                wait(timeoutMiss);
            }
            return true;
        }
    }

    private static void _lambda$initComponent$4()
    {
    }

    private static void _lambda$initBlurOptionView$17(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$dataChannelNotAvailable$61(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onMessage$36(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onMessage$34(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$onMessage$31(DialogInterface dialog, int which)
    {
    }

    private static void _lambda$callSendGiftAPI$67(String result)
    {
    }

    private boolean useCamera2()
    {
        return false;
    }

    /**
     * Reports whether file lies under dir once both paths are canonicalised, so "..", "." and
     * symlinks cannot lead outside it. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling with the same prefix from passing; for
            // example base "/a/CONTENT" must not accept "/a/CONTENT2/x.webp", which it would if
            // the test were startsWith("/a/CONTENT").
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

}
