package com.zendaza.argo.Fragment;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.MatchingChatListAdapter;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.ChatListPopup;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatPresetManager;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.GoogleVision.GoogleVisionFace;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.StickerPerfWarning;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import org.jivesoftware.smack.util.StringUtils;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

public class CallFragment extends BaseFragment implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener {

    UserInfo mUserInfo;
    UserInfo mShownUserInfo;
    String currentCallNumber;
    String mReportShownCallNumber;
    View mView;
    ViewGroup mProgressView;
    PeerConnectionClient peerConnectionClient = null;
    SurfaceViewRenderer localRender;
    private ImageView mDisconnectBtn;
    private ItemContentManager.FaceStickerType lastFaceStickerType;
    private ItemContentManager.FilterType lastFilterType;
    private CallPagerFragment mParent;
    private MatchingChatListAdapter mChatListAdapter;
    private VideoCapturer videoCapturer = null;
    private RecyclerView wizardRecyclerView;
    private RecyclerView giftRecyclerView;
    private boolean mLastTabStatus = false;
    AlertDialog bluerConfirDialog;
    boolean isRematch;

    private boolean isRecvFrame;
    boolean isFaceAutoDetected;
    private boolean isBlurEnabled;

    final Handler mHandler = new CallFragmentHandler(this, Looper.getMainLooper());
    public boolean isShowUI = false;
    boolean isDisconnecting;
    boolean isPrivateChat;
    private boolean isTranslateChecked;

    /**
     * The shown peer counts as current only when it is the same UserInfo instance as mUserInfo and
     * its call number matches currentCallNumber; a stale or swapped peer fails, so button taps
     * aimed at a previous match are rejected.
     */
    private boolean isShownPeerCurrent() {
        return mShownUserInfo != null && mShownUserInfo == mUserInfo && currentCallNumber != null && currentCallNumber.equals(mShownUserInfo.getUserCallNumber());
    }

    /**
     * True only while the fragment is attached, its UI is shown, no disconnect or rematch is under
     * way, and the report button was shown for the current call number.
     */
    private boolean isReactionCallConnected() {
        if (!this.isAdded() || !this.isShowUI || this.isDisconnecting || this.isRematch)
            return false;

        return (currentCallNumber != null && currentCallNumber.equals(mReportShownCallNumber));
    }

    /**
     * Returns false before the view exists; afterwards the blur guide counts as visible only when
     * its container is VISIBLE, not INVISIBLE or GONE.
     */
    private boolean isBlurGuideVisible() {
        if (mView == null)
            return false;
        View blurryContainer = mView.findViewById(R.id.blurry_container);
        return blurryContainer.getVisibility() == View.VISIBLE;
    }

    // Static entry points for listener classes that call back into this fragment.
    public static void dispatchPrivateChatDialogClick(DialogInterface di, int i1) {
        onPrivateChatDialogClick(di, i1);
    }

    public static void dispatchAddFriendClick(CallFragment callFragment, View view) {
        callFragment.onAddFriendClick(view);
    }

    public static void dispatchShowReportButtonAfterPrivateChat(CallFragment callFragment, DialogInterface di, int i1) {
        callFragment.showReportButtonAfterPrivateChat(di, i1);
    }

    public static void dispatchHistoryInserted(CallFragment callFragment, HashMap p12) {
        callFragment.notifyHistoryInserted(p12);
    }

    public static void dispatchHostProcessResult(CallFragment callFragment, CallPagerFragment p12, Integer p13, Bitmap p14) {
        callFragment.onHostProcessResultNow(p12, p13, p14);
    }

    private void safelyAdvanceToNextViewPage() {
        if (mParent == null)
            return;
        mParent.mViewPager.setCurrentItem(mParent.mViewPager.getCurrentItem() + 1, false);
    }

    private void showGiftAnimNow(String giftName) {
        showGiftAnim(giftName);
    }

    /**
     * Runs face detection and drives the blur state through the handler: 1023 on a miss after a
     * face was already found, 1022 on a hit, and 1021 one second later to schedule the next check
     * while blur stays enabled.
     */
    private void detectFaceNow(Bitmap p2) {
        GoogleVisionFace.detectFace(this.getContext(), p2, new Utils.ActionCallback<Void>() {

            public void onFailure(Error p2) {
                Log.d("CallFragment", "CallFragment detectFace: onFailure");
                // Retrying only while blur is enabled stops the once-a-second detection loop as
                // soon as blur is turned off.
                if (isBlurEnabled) {
                    if (isFaceAutoDetected) {
                        CallFragment.this.mHandler.sendEmptyMessage(1023);
                    }

                    CallFragment.this.mHandler.sendEmptyMessageDelayed(1021, 1000L);
                }
            }

            public void onSuccess(Void p2) {
                Log.d("CallFragment", "CallFragment detectFace: onSuccess");
                // Set before posting 1022 so a later miss can tell that a face had been seen and
                // post 1023.
                isFaceAutoDetected = true;
                CallFragment.this.mHandler.sendEmptyMessage(1022);
                if (isBlurEnabled)
                    CallFragment.this.mHandler.sendEmptyMessageDelayed(1021, 1000L);
            }
        });
    }

    /**
     * A null bitmap skips detection entirely, so no follow-up 1021 is posted and the detection
     * loop stops until a new frame arrives.
     */
    private void detectFaceOnFrame(Bitmap bitmap) {
        if (bitmap != null) {
            CustomLog.d("CallFragment", "CallFragment detectFace: bitmap is not null, detect Start");
            // Detection runs off the main thread; results reach the UI only through mHandler,
            // which is bound to the main looper.
            new Thread(() -> detectFaceNow(bitmap)).start();
        }
    }

    private void disableDisconnectButton() {
        if (mDisconnectBtn != null) {
            mDisconnectBtn.setAlpha(0.5f);
            mDisconnectBtn.setEnabled(false);
        }
    }

    private void enableDisconnectButton() {
        if (mDisconnectBtn != null) {
            mDisconnectBtn.setAlpha(1.0f);
            mDisconnectBtn.setEnabled(true);
        }
    }

    /**
     * Turns blur off for this call at once; the stored preference changes only when the option box
     * is ticked.
     */
    private void onBlurOffConfirmed(DialogInterface di, int i1) {
        isBlurEnabled = false;
        isFaceAutoDetected = false;
        mHandler.sendEmptyMessage(1022);
        // Remember the choice only when the user ticked the option box.
        if (((CheckBox) mView.findViewById(R.id.blurry_option_check)).isChecked()) {
            Utils.putSharedPrefBoolean(getContext().getString(R.string.pref_blurry_option_enable), Boolean.FALSE);
            Utils.putSharedPrefBoolean(getContext().getString(R.string.pref_blurry_user_explicit_off), Boolean.TRUE);
        }
    }

    private void showBlurOffConfirmDialog(View p6) {
        // Cancelling any dialog still showing keeps a second tap from stacking two confirm
        // dialogs.
        if (bluerConfirDialog != null && bluerConfirDialog.isShowing()) {
            bluerConfirDialog.cancel();
            bluerConfirDialog = null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(
                this.getString(R.string.LN_CONFIRM),
                (di, i1) -> onBlurOffConfirmed(di, i1));
        alertDialogBuilder.setNegativeButton(this.getString(R.string.LN_CANCEL), new com.zendaza.argo.Base.DialogClickDispatcher(6));
        alertDialogBuilder.setMessage(this.getContext().getString(R.string.LN_CALL_BLUR_OFF_CONFIRM));
        this.bluerConfirDialog = alertDialogBuilder.create();
        // Outside touches do not dismiss it, so the user has to pick confirm or cancel, or press
        // back since the dialog stays cancelable.
        this.bluerConfirDialog.setCanceledOnTouchOutside(false);
        this.bluerConfirDialog.show();
    }

    private void onCloseOpenPanelsClick(View p1) {
        closeOpenPanels();
    }

    private void onDisconnectClick(View p3) {
        CustomLog.v("CallFragment"+(this.hashCode())+"", "disconnect btn pressed");
        onPressDisconnect();
    }

    /**
     * Chooses the friend action from the stored relation: a received request is approved, an
     * ignored user is re-added, an unknown user is added fresh, and any other relation shows the
     * already-friend toast.
     */
    private void onAddFriendClick(View view) {
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        // A mismatch between the shown and current peer is logged and ignored so the request
        // cannot reach the wrong user.
        if (!isShownPeerCurrent()) {
            reportPeerButtonAnomaly("add-ignored");
            return;
        }
        int friendRelation = DBHelper.getInstance().getFriendRelation(mShownUserInfo.getUserCallNumber());
        if (friendRelation == ArgoConstants.FriendRequestSubType.RECV.ordinal()) {
            addRequestApproval(mShownUserInfo);
            return;
        }
        if (friendRelation == ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
            addUser(true, mShownUserInfo);
            return;
        }
        // No stored relation with this user yet.
        if (friendRelation == -25535) {
            addUser(false, mShownUserInfo);
            return;
        }
        Utils.showSimpleToast(getContext(), R.string.LN_FRIEND_EXIT_FRIEND);
    }

    private void onLikeClick(View p3) {
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        if (!isShownPeerCurrent()) {
            reportPeerButtonAnomaly("like-ignored");
            return;
        }
        // The like button is hidden before sending so it cannot be pressed twice for the same
        // peer.
        mView.findViewById(R.id.btn_like).setVisibility(View.GONE);
        likeItUser(mShownUserInfo);
    }

    private void onRequestPrivateChatClick(View p3) {
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        if (!isShownPeerCurrent()) {
            return;
        }
        showRequestPrivateChatDialog();
    }

    /**
     * Reporting works only for the call number the report button was shown for; the button is
     * disabled before sending so one tap gives at most one report.
     */
    private void onReportClick(View p4) {
        if (isPrivateChat) return;
        CustomLog.d(FragmentLogTags.appendFragmentHash(this, new StringBuilder("CallFragment")), "pressed report_btn "+"currentCallNumber : "+currentCallNumber);
        // An empty or null call number means no peer is connected, so nothing is reported.
        if (StringUtils.isNotEmpty(currentCallNumber) == false) return;
        if (currentCallNumber.equals(mReportShownCallNumber) == false) {
            reportPeerButtonAnomaly("report-ignored");
            return;
        }
        p4.setEnabled(false);
        report_user(currentCallNumber);
    }

    private void onSpeakerMuteClick(View p2) {
        // The selected state doubles as the mute flag, so the view and the audio setting stay in
        // step.
        p2.setSelected(!p2.isSelected());
        ((CallPagerFragment) getParentFragment()).setSpeakerMute(p2.isSelected());
    }

    private void onGiftClick(View p2) {
        if (giftRecyclerView != null) {
            giftRecyclerView.setVisibility(View.VISIBLE);
            ((CallPagerFragment) getParentFragment()).setSwipeable(false);
            if (localRender != null)
                localRender.setVisibility(View.GONE);
        }
    }

    private void onSwitchCameraClick() {
        // Without a capturer there is no camera to switch, so the user is told to retry.
        if (videoCapturer == null) {
            Utils.showSimpleToast(getContext(), R.string.LN_RETRY);
            return;
        }
        Utils.switchCameraDirection(videoCapturer, new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean p2) {
                if (localRender != null) {
                    // Only the front camera preview is mirrored; facing value 1 selects mirroring.
                    // The filter and sticker are applied again after the switch.
                    localRender.setMirror(ArgoConstants.CURRENT_CAMERA_FACING == 1);
                    setLastFilter();
                    setLastFaceStickerType();
                }
            }

            @Override
            public void onCameraSwitchError(String p2) {

            }
        });
    }

    private void onCameraChangeClick(View p3) {
        MainActivity i = (MainActivity) getActivity();
        i.onClickCameraChange(2,
                () -> onSwitchCameraClick(),
                new callbacks.CameraChangeErrorCallback(6));
    }

    /**
     * The chat popup is closed first; if the data channel is not up to chat level nothing is sent.
     */
    private void onChatItemClick(AdapterView p6, View p7, int p8, long p9) {
        mView.findViewById(R.id.chatting_list_container).setVisibility(View.GONE);
        if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT))
        {
            dataChannelNotAvailable();
            return;
        }
        ChatItem chatItem = (mChatListAdapter != null)? (ChatItem) mChatListAdapter.getItem(p8) : null;
        if (chatItem != null) {
            // The input item opens the free-text box and keyboard even during disconnect or
            // rematch; only sending preset or custom items is blocked then.
            if (chatItem.isInput()) {
                CustomLog.e("CallFragment" + hashCode(), "call_chat_text_container visible");
                mView.findViewById(R.id.call_chat_text_container).setVisibility(View.VISIBLE);
                EditText editText = (EditText) mView.findViewById(R.id.call_chat_edit_text);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            if (isDisconnecting || isRematch || mUserInfo == null)
                return;

            if (chatItem.isPreset()) {
                sendPresetChat(chatItem);
                return;
            }
            if (chatItem.isCustom()) {
                sendCustomChat(chatItem);
            }
        }
    }

    private void onTranslateCheckClick(View p2) {
        p2.setSelected(!p2.isSelected());
        isTranslateChecked = p2.isSelected();
    }

    /**
     * The list is rebuilt from presets on every open so it matches the current context, and the
     * popup title shows the item count, 0 with no adapter.
     */
    private void onChatListClick(View p2) {
        if (mChatListAdapter != null && getContext() != null) {
            mChatListAdapter.clear();
            mChatListAdapter.addAll(ChatPresetManager.getInCallList(getContext()));
            mChatListAdapter.notifyDataSetChanged();
        }
        View popupView = mView.findViewById(R.id.chatting_list_container);
        String title = getString(R.string.LN_CALL_MESSAGE_TRANS);
        int count = (mChatListAdapter != null)? mChatListAdapter.getCount() : 0;
        ChatListPopup.bind(popupView, title, count);
        popupView.setVisibility(View.VISIBLE);
    }

    private void onChatSendClick(View p5) {
        String value = ((EditText) mView.findViewById(R.id.call_chat_edit_text)).getText().toString();
        if (isDisconnecting || isRematch || mUserInfo == null) return;
        checkTranslate(value);
    }

    /**
     * Restores the last filter from preferences; a missing or unknown stored name falls back to
     * NONE instead of throwing from valueOf.
     */
    private void initFilterWizard(View p3) {
        try {
            lastFilterType = ItemContentManager.FilterType.NONE;
            if (Utils.containSharedPrefKey("lastFilterType")) {
                try {
                    lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name()));
                } catch (Exception ignored) {
                    lastFilterType = ItemContentManager.FilterType.NONE;
                }
            }
            WizardTabAdapter adapter = createFilterTab();
            if (adapter != null) {
                wizardRecyclerView.swapAdapter(adapter, false);
                // The layout manager is set after swapping so the new adapter is laid out with it.
                wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager());
                adapter.notifyDataSetChanged();
            }
            adapter = (WizardTabAdapter) wizardRecyclerView.getAdapter();
            // A null adapter here means no tab could be built, so the default tab is shown.
            if (adapter == null) {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is null");
                setTabDefault();
            } else {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is exist");
                adapter.setSelectedPositionByFilterType(lastFilterType);
                adapter.notifyDataSetChanged();
                // With isGuroja set, the filter tab always opens; otherwise mLastTabStatus decides
                // between the filter and emotion tab.
                if (ArgoConstants.isGuroja) {
                    setTabSelected(R.id.filter_tab);
                    onClickFilterTab();
                } else if (mLastTabStatus) {
                    setTabSelected(R.id.filter_tab);
                    onClickFilterTab();
                } else {
                    setTabSelected(R.id.emotion_tab);
                    onClickEmotionTab();
                }
            }
            showWizardView();
        } catch (Exception p3e) {
            p3e.printStackTrace();
        }
    }

    private void initFaceStickerWizard() {
        try {
            lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
            if (Utils.containSharedPrefKey("lastFaceStickerType")) {
                try {
                    lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", lastFaceStickerType.name()));
                } catch (Exception ignored) {
                    lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
                }
            }
            // The adapter is cleared first so no old filter items remain if no sticker tab can be
            // built.
            wizardRecyclerView.setAdapter(null);
            WizardTabAdapter adapter = createFaceStickerTab();
            if (adapter != null) {
                wizardRecyclerView.swapAdapter(adapter, false);
                wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager());
                adapter.notifyDataSetChanged();
            }
            adapter = (WizardTabAdapter) wizardRecyclerView.getAdapter();
            if (adapter == null) {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is null");
                setTabDefault();
            } else {
                Log.d("CallFragment", "wizardRecyclerView.getAdapter() is exist");
                adapter.setSelectedPositionByFaceStickerType(lastFaceStickerType);
                adapter.notifyDataSetChanged();
            }
            showWizardView();
        } catch (Exception p3) {
            p3.printStackTrace();
        }
    }

    /**
     * Resets the sticker to NONE in memory, preferences and the renderer together, so a restart
     * does not reload the heavy sticker.
     */
    private void resetFaceStickerNow() {
        try {
            ItemContentManager.FaceStickerType saveType = ItemContentManager.FaceStickerType.NONE;
            lastFaceStickerType = saveType;
            Utils.putSharedPrefString("lastFaceStickerType", saveType.name());
            GPUImageRenderer.setFaceSticker(ItemContentManager.getInstance().convertFaceStickerTypeToName(saveType));
            Utils.showSimpleToast(getContext(), R.string.LN_STICKER_PERF_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStickerPerfClick(View p2) {
        // The warning decides whether to open the sticker wizard or switch stickers off.
        StickerPerfWarning.confirmIfNeeded(getContext(), () -> initFaceStickerWizard(), () -> resetFaceStickerNow());
    }

    private void onEmotionTabClick(View p2) {
        setTabSelected(R.id.emotion_tab);
        onClickEmotionTab();
        showWizardView();
    }

    private void onFilterTabClick(View p1) {
        onClickFilterTab();
    }

    private void onEmotionTabTap(View p1) {
        onClickEmotionTab();
    }

    private void notifyHistoryInserted(HashMap p2) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null)
            return;
        activity.sendMessageToFragment(13, FragmentMessage.HISTORY_INSERTED, p2);
    }

    /**
     * Stores the matched user as new or updated depending on the lookup, always adds a history
     * row, then tells the activity on the main thread.
     */
    private void insertMatchingHistoryNow(String p3, UserInfo p4, String p5) {
        int stat = DBHelper.getInstance().isInserted("UserTable", p3);
        // -25535: user not stored yet, 25535: user already stored.
        if (stat == -25535)
            DBHelper.getInstance().insertUser(p4);
        else if(stat == 25535)
            DBHelper.getInstance().updateUser(p3, p4);
        DBHelper.getInstance().insertHistoryUser(p4, p5);
        HashMap params = new HashMap();
        params.put("userCallNumber", p3);
        mHandler.post(() -> notifyHistoryInserted(params));
    }

    private void onConnectedToRoomNow(AppRTCClient.SignalingParameters params) {
        onConnectedToRoomInternal(params);
        // Message 1008 is posted 100 ms after the room setup so the setup finishes first.
        mHandler.sendEmptyMessageDelayed(1008, 100L);
    }

    private void markFrameReceived() {
        // The flag is set before posting 1019 so the handler sees the frame as received.
        isRecvFrame = true;
        mHandler.sendEmptyMessage(1019);
    }

    private void applyKeyboardHeight(int p1, int p2) {
        if (mView == null || getActivity() == null || !isAdded()) return;
        mView.findViewById(R.id.call_chat_text_container).setVisibility(View.VISIBLE);
        LinearLayout textInputContainer = mView.findViewById(R.id.call_chat_text_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textInputContainer.getLayoutParams();
        // The input box is raised by the keyboard height less the second value; for 800 and 120
        // the bottom margin becomes 680.
        params.bottomMargin = p1 - p2;
        textInputContainer.setLayoutParams(params);
    }

    private void approveRequestNow(UserInfo p2, DialogInterface p3, int p4) {
        addRequestApproval(p2);
    }

    private void disapproveRequestNow(UserInfo p2, DialogInterface p3, int p4) {
        addRequestDisapproval(p2);
    }

    private void acceptPrivateChatNow(HashMap p3, DialogInterface p4, int p5) {
        acceptPrivateChat((UserInfo) p3.get("userInfo"));
    }

    private void denyPrivateChatNow(HashMap p3, DialogInterface p4, int p5) {
        denyPrivateChat((UserInfo) p3.get("userInfo"));
    }

    private void showReportButtonAfterPrivateChat(DialogInterface p1, int p2) {
        showReportButtonForPrivateChat();
        mView.findViewById(R.id.btn_private_chat).setVisibility(View.GONE);
    }

    /**
     * Hides the like button, progress and call UI before the ad is requested and shown, so nothing
     * from the last peer stays on screen while waiting.
     */
    private void prepareMatchingNow(boolean p3) {
        mView.findViewById(R.id.btn_like).setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        hideUI();
        requestAd();
        resetAdvertProgress();
        showAdvertiseView(p3);
    }

    private void acceptDataPrivateChatNow(DialogInterface p1, int p2) {
        acceptDataPrivateChat();
    }

    private void denyDataPrivateChatNow(DialogInterface p1, int p2) {
        denyDataPrivateChat();
    }

    private void hidePrivateChatButtonNow(DialogInterface p1, int p2) {
        showReportButtonForPrivateChat();
        mView.findViewById(R.id.btn_private_chat).setVisibility(View.GONE);
    }
}
