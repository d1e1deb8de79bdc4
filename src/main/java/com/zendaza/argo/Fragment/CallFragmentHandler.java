/*
 * Runs on the given Looper and turns CallFragment's numbered messages into UI and call-state
 * changes. These cover matching profile and history updates, the progress, ad and connected
 * screens, and effect animations. They also cover the like count, first-frame bookkeeping,
 * face-detection results that toggle the blurred view, and the NSFW and self-exposure detection
 * loops. Each case reads and writes fields of the held fragment on this handler's looper. Many
 * cases first check isDisconnecting, isRematch and currentCallNumber, so messages queued for a
 * call that is ending or being replaced have no effect.
 */
package com.zendaza.argo.Fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Manager.FirstRunState;
import com.zendaza.argo.Manager.MarketingEvents;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

// Handler of CallFragment: dispatches its UI, matching and detection messages by msg.what.
class CallFragmentHandler extends Handler {
    final CallFragment callFragment;

    public CallFragmentHandler(CallFragment callFragment, Looper looper) {
        super(looper);
        this.callFragment = callFragment;
    }

    /**
     * Static entry point used as the dismissal callback of the self-exposure warning; it calls
     * onSelfNsfwWarnDismissed on the given fragment.
     */
    public static void runSelfNsfwWarnDismissed(CallFragment self) {
        runSelfNsfwWarnDismissedNow(self);
    }

    private static void runSelfNsfwWarnDismissedNow(CallFragment self) {
        self.onSelfNsfwWarnDismissed();
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is dropped while the fragment is not added, so no case touches a detached
        // fragment's views.
        if (callFragment.isAdded()) {
            switch (msg.what) {

                case 1001:
                    CustomLog.d("CallFragment", "     ARMATCHDETAIL SET_PROFILE : isDisconnecting=" + callFragment.isDisconnecting + " , isRematch=" + callFragment.isRematch + " , currentCallNumber=" + callFragment.currentCallNumber + " , isShowUI=" + callFragment.isShowUI);
                    // Shared stale-message guard: a call that is disconnecting or rematching, or
                    // that has no peer number, ignores the result.
                    if (callFragment.isDisconnecting || callFragment.isRematch || callFragment.currentCallNumber == null) {
                        break;
                    }

                    // The shown user info and matching screen change only while the call UI is
                    // visible, but the matching history entry is inserted either way.
                    if (callFragment.isShowUI) {
                        callFragment.mShownUserInfo = callFragment.mUserInfo;
                        callFragment.setMatchingScreenUI();
                    }

                    callFragment.insertMatchingHistory();
                    break;

                case 1002:
                    if (callFragment.isDisconnecting || callFragment.isRematch || callFragment.currentCallNumber == null) {
                        break;
                    }

                    // Failures of the image or history update are printed and swallowed instead of
                    // escaping handleMessage.
                    try {
                        if (callFragment.isShowUI) {
                            callFragment.setProfileImage();
                        }

                        if (callFragment.currentProfile != null) {
                            callFragment.updateMatchingHistory();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    break;

                case 1004:
                    callFragment.disconnect();
                    break;

                case 1006:
                    if(callFragment.mLoadingDialog.isShowing()){
                        callFragment.mLoadingDialog.dismiss();
                    }
                    break;

                case 1007:
                    CustomLog.d("CallFragment", "     ARMATCHDETAIL SHOW_PROGRESS");
                    callFragment.showProgressUI();
                    break;

                case 1008:
                    CustomLog.d("CallFragment", "     ARMATCHDETAIL MATCHING_SUCCESS");
                    // The progress animation reference is cleared before the guard, so it is
                    // released even when a stale success is ignored.
                    callFragment.mProgressAnimation = null;
                    if (callFragment.isDisconnecting || callFragment.isRematch || callFragment.currentCallNumber == null) {
                        break;
                    }

                    callFragment.callConnected();
                    break;

                case 1009:
                    try {
                        if(callFragment.mView != null) {
                            callFragment.mView.findViewById(R.id.call_recv_chat_container).setVisibility(View.GONE);
                            callFragment.mView.findViewById(R.id.call_send_chat_container).setVisibility(View.GONE);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;

                case 1012:
                    CustomLog.v("CallFragment", "WIZARD_ANIMATION_START");
                    // obj is read as the image URL and must be non-null, since toString is called
                    // on it.
                    String imageUrl = msg.obj.toString();
                    int nSize = msg.arg1;

                    // An arg1 of zero turns the lamp off; any other value, e.g. 3, keeps it on.
                    boolean bLamp = true;
                    if(nSize == 0) bLamp = false;

                    callFragment.showAnimation(imageUrl, bLamp);
                    break;

                case 1013:
                    callFragment.showLike();
                    break;

                case 1014:
                    if(callFragment.wizardDraweeView != null && callFragment.wizardDraweeView.getVisibility() == View.VISIBLE){
                        CustomLog.v("CallFragment", "ANIMATION_STOP");

                        // When the controller has an animatable, it is stopped before the view is
                        // hidden.
                        if(callFragment.wizardDraweeView.getController().getAnimatable() != null) {
                            callFragment.wizardDraweeView.getController().getAnimatable().stop();
                        }
                        callFragment.wizardDraweeView.setVisibility(View.GONE);
                    }

                    if(callFragment.giftTabAdapter != null) {
                        CustomLog.d("CallFragment","ANIMATION_STOP giftButtonEnabled.");
                        // Gift buttons are enabled again whenever the stop message arrives, even
                        // if no wizard animation was visible.
                        callFragment.giftTabAdapter.bBtnEnable = true;
                    }
                    break;

                // arg1 carries the new like count, as posted by LikeItCallback, and is shown as
                // plain decimal text.
                case 1015:
                    final TextView likeCount = (TextView) callFragment.mView.findViewById(R.id.like_count_tv);
                    likeCount.setText(""+msg.arg1);
                    break;

                // Swaps the call UI and progress screen for the advertise views, and disables the
                // disconnect button while they show.
                case 1016:
                    if (callFragment.getActivity() != null && callFragment.isAdded()) {
                        callFragment.hideUI();
                        callFragment.mProgressView.setVisibility(View.GONE);


                        callFragment.mAdvertiseView.setVisibility(View.VISIBLE);
                        callFragment.mAdvertiseSub.setVisibility(View.VISIBLE);
                        callFragment.disableDisconnectBtn();

                        callFragment.setLoadingText(true);
                    }
                    break;

                case 1017:
                    callFragment.prepareConnect();
                    break;

                case 1018:
                    if (callFragment.isDisconnecting || callFragment.isRematch || callFragment.currentCallNumber == null ) {
                        break;
                    }

                    // The like button appears only for a live, non-stale call.
                    callFragment.mView.findViewById(R.id.btn_like).setVisibility(View.VISIBLE);

                    break;

                case 1019:
                    CustomLog.d("CallFragment", "     ARMATCH START_RECV_FRAME ==============================");
                    // The connect events are recorded only when a peer number is set, while the
                    // rest of the setup below runs regardless.
                    if (callFragment.currentCallNumber != null) {
                        // Matched: at least 1 frame received.
                        MarketingEvents.randomCallConnected(ArgoConstants.MY_CALL_NUMBER);
                        FirstRunState.markRandomCallConnected();
                    }

                    // The report target is pinned to the peer whose frames are now arriving.
                    callFragment.mReportShownCallNumber = callFragment.currentCallNumber;
                    callFragment.mView.findViewById(R.id.report_btn).setVisibility(View.VISIBLE);
                    callFragment.mView.findViewById(R.id.report_btn).setEnabled(true);
                    callFragment.setReportButtonDimmed(false);
                    callFragment.mView.findViewById(R.id.remote_video_progress).setVisibility(View.GONE);

                    // The pager parent, if any, is told that remote frames have started.
                    final CallPagerFragment parentStartRecv = (CallPagerFragment) callFragment.getParentFragment();
                    if (parentStartRecv != null) {
                        parentStartRecv.startRecvFrame();
                    }
                    callFragment.saveStartTimeForHost();

                    callFragment.checkBlur();
                    break;

                case 1020:
                    callFragment.hideUI();
                    break;

                case 1021:
                    callFragment.detectFace();
                    break;

                case 1022:
                    CustomLog.v("CallFragment", "FACE_DETECTED");
                    // This guard returns early only when both isDisconnecting and isRematch are
                    // true.
                    if (callFragment.isDisconnecting && callFragment.isRematch) {
                        break;
                    }

                    // A pending blur confirmation dialog is cancelled and its reference cleared,
                    // since a face is now visible.
                    if (callFragment.bluerConfirDialog != null && callFragment.bluerConfirDialog.isShowing()) {
                        callFragment.bluerConfirDialog.cancel();
                        callFragment.bluerConfirDialog = null;
                    }

                    // Face found: the blur overlay is hidden, the local preview is shown and blur
                    // is turned off before the data channel UI returns.
                    callFragment.mView.findViewById(R.id.blurry_container).setVisibility(View.GONE);
                    if (callFragment.localRender != null) {
                        callFragment.localRender.setVisibility(View.VISIBLE);
                    }
                    callFragment.setUsingBlur(false);
                    callFragment.showDataChannelUi();
                    // Without automatic face detection, stop the pending detection request.
                    if (!callFragment.isFaceAutoDetected) {
                        callFragment.mHandler.removeMessages(1021);
                    }

                    // Begin NSFW monitoring.
                    callFragment.startNsfwSession();
                    // Start the self-exposure detector.
                    callFragment.startSelfNsfwSession();
                    break;
                case 1023:
                    CustomLog.v("CallFragment", "FACE_NOT_DETECTED");
                    if (callFragment.isDisconnecting && callFragment.isRematch) {
                        break;
                    }

                    // No face: the blur overlay is shown and any on-screen hearts are cleared.
                    callFragment.mView.findViewById(R.id.blurry_container).setVisibility(View.VISIBLE);

                    if (callFragment.mReactionController != null) {
                        callFragment.mReactionController.clearHearts();
                    }

                    CheckBox checkBox = callFragment.mView.findViewById(R.id.blurry_option_check);
                    // The checkbox shows the inverse of the blur option preference, which defaults
                    // to true, so with no stored value it starts unchecked.
                    checkBox.setChecked(!Utils.getSharedPrefBoolean(callFragment.getContext().getString(R.string.pref_blurry_option_enable), true));

                    // A host keeps its local preview visible under blur; a guest's preview is
                    // hidden.
                    if(ArgoConstants.amIHost()){
                        if (callFragment.localRender != null) {
                            callFragment.localRender.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (callFragment.localRender != null) {
                            callFragment.localRender.setVisibility(View.GONE);
                        }
                    }
                    callFragment.setUsingBlur(true);
                    callFragment.hideDataChannelBtn();
                    break;

                case 1024:
                    callFragment.startNsfwSession();
                    break;

                case 1025:
                    // A detection pass runs only while the session is active, nothing has been
                    // reported yet and the call is not ending or rematching.
                    if (callFragment.nsfwActive && !callFragment.nsfwHasReported && !callFragment.isDisconnecting && !callFragment.isRematch) {
                        callFragment.performNsfwDetect();
                    }
                    break;

                case 1026:
                    // Private chats never auto-report.
                    if (callFragment.isPrivateChat) break;
                    if (!callFragment.nsfwActive || callFragment.nsfwHasReported || callFragment.isDisconnecting || callFragment.isRematch) break;
                    // obj is used as the captured frame only when it is a Bitmap; otherwise the
                    // report is sent with null.
                    Bitmap nsfwLastCapture = msg.obj instanceof Bitmap ? (Bitmap) msg.obj : null;
                    Log.i("NSFW", "NSFW_POSITIVE_DETECTED: auto-reporting " + callFragment.currentCallNumber);
                    // Setting the reported flag, clearing the active flag and removing queued 1025
                    // passes stops further detection passes and reports until these flags change
                    // again, since cases 1025 and 1026 refuse to run once either flag blocks them.
                    callFragment.nsfwHasReported = true;
                    callFragment.nsfwActive = false;
                    callFragment.mHandler.removeMessages(1025);
                    callFragment.sendNsfwAutoReport(callFragment.currentCallNumber, nsfwLastCapture);
                    break;

                case 1027:
                    callFragment.startSelfNsfwSession();
                    break;

                case 1028:
                    // Self-exposure detection runs only while its session is active and the call
                    // is not ending or rematching; unlike case 1025 there is no reported flag.
                    if (callFragment.selfNsfwActive && !callFragment.isDisconnecting && !callFragment.isRematch) {
                        callFragment.performSelfNsfwDetect();
                    }
                    break;

                case 1029:
                    if (callFragment.isPrivateChat) break;
                    if (!callFragment.selfNsfwActive || callFragment.isDisconnecting || callFragment.isRematch) break;
                    // The self session is deactivated and queued 1028 passes are removed, so no
                    // more self checks run while the warning is handled.
                    callFragment.selfNsfwActive = false;
                    callFragment.mHandler.removeMessages(1028);
                    Log.i("NSFW", "SELF_NSFW_WARN: self-exposure detected, show warning");
                    // Turn off the local video while the warning is handled.
                    if (callFragment.peerConnectionClient != null) {
                        // selfNsfwVideoOff is set together with disabling the local video, and
                        // only when a peer connection exists.
                        callFragment.selfNsfwVideoOff = true;
                        callFragment.peerConnectionClient.setLocalVideoEnabled(false);
                    }
                    // The parent's type is checked before the cast, so any other parent type takes
                    // the fallback branch.
                    CallPagerFragment parent = (callFragment.getParentFragment() instanceof CallPagerFragment)
                            ? (CallPagerFragment) callFragment.getParentFragment() : null;
                    if (parent != null && callFragment.getContext() != null) {
                        String title = callFragment.getString(R.string.LN_SELF_NSFW_WARN_TITLE);
                        String guide = callFragment.getString(R.string.LN_SELF_NSFW_WARN_GUIDE);
                        // The warning gets 15 along with the localized title and guide text; its
                        // callback ends in onSelfNsfwWarnDismissed.
                        parent.showSelfNsfwWarning(
                                15, title, guide,
                                () -> CallFragmentHandler.runSelfNsfwWarnDismissed(callFragment));
                    } else {
                        // Without a pager parent or a context, the dismissal path runs at once, so
                        // the flow after the warning is not skipped.
                        callFragment.onSelfNsfwWarnDismissed();
                    }
                    break;
            }
        }
    }
}
