package com.zendaza.argo.Fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdView;
import com.zendaza.argo.R;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Base.DialogClickDispatcher;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.GiftContentData;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Reaction.CallReactionController;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.KeyboardHeightProvider;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.PeerConnectionClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

/**
 * Call screen for one peer at a time. disconnect() resets per-peer state so the same instance can
 * be reused for the next match.
 */
public class CallFragment extends BaseFragment
  implements KeyboardHeightObserver, FragmentLifeCycle, CallPagerFragment.CallFragmentListener
{
  UserInfo mUserInfo;
  UserInfo mShownUserInfo;
  String mReportShownCallNumber;
  View mView;
  SurfaceViewRenderer localRender;
  private SurfaceViewRenderer remoteRender;
  boolean isPrivateChat;
  boolean isDisconnecting;
  boolean isRematch;
  boolean nsfwActive;
  boolean nsfwHasReported;
  byte[] currentProfile;
  String currentCallNumber;
  ViewGroup mProgressView;
  ObjectAnimator mProgressAnimation;
  AdView mAdView;
  CallReactionController mReactionController;
  /**
   * volatile because it is read when scheduling on the main looper and may be written from another
   * thread.
   */
  volatile boolean selfNsfwActive; // self NSFW period 활성화 상태
  /**
   * Index-aligned with PEER_BUTTON_NAMES: entry i of one array names entry i of the other, so both
   * must keep the same length and order.
   */
  private static final int[] PEER_BUTTON_IDS = new int[]{R.id.btn_add_user, R.id.btn_like, R.id.btn_private_chat, R.id.report_btn};

  private static final String[] PEER_BUTTON_NAMES = new String[]{"add", "like", "private", "report"};

  private static final String TAG = "CallFragment";
  private boolean isRecvFrame;
  private ImageView blurFrame;
  private boolean isTranslateChecked;
  private boolean isBlurEnabled;
  private KeyboardHeightProvider keyboardHeightProvider;
  private int screenWidth;
  private int screenHeight;

  private RecyclerView wizardRecyclerView;

  private ItemContentManager.FilterType lastFilterType;
  private ItemContentManager.FaceStickerType lastFaceStickerType;

  final List<DialogInterface> mMatchDialogs = new ArrayList<>();
  private VideoCapturer videoCapturer = null;

  public interface CaptureData {
    void onCapture(Bitmap cap);
  }

  /**
   * The frame listener is registered at scale 1f, so the bitmap is full size. The result is always
   * delivered on the UI thread, even when the bitmap is null, so callers must handle null.
   */
  private void captureScreen(final Activity activity, final SurfaceViewRenderer svr, final CaptureData captureData) {
    try
    {
      svr.addFrameListener(bitmap -> {

        activity.runOnUiThread(() -> {
          if (bitmap == null) {
            Log.e("SurfaceViewRenderer", "bitmap 2 is null ");
          }
          else {
            CustomLog.e("SurfaceViewRenderer", "CallFragment detectFace: capture success");
          }
          captureData.onCapture(bitmap);
        });

      }, 1f);
    } catch (Exception e) {
      e.printStackTrace();
      CustomLog.e("SurfaceViewRenderer", "wait error, " + e.toString());
    }
  }

  PeerConnectionClient peerConnectionClient = null;
  /**
   * Bound to the main looper, so every case below runs on the UI thread.
   * checkIfCalledOnValidThread compares against this looper's thread.
   */
  final Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 4:
          String selectedMessage = (String) msg.obj;
          peerConnectionClient.sendChat(selectedMessage, "");
          showSenderChatLayout(selectedMessage, "");
          break;
        case 5:
          isBlurEnabled = msg.arg1 != 0;
          checkBlur();
          break;
        // Braces give selectedItem its own scope apart from the other cases.
        case 1014: {
          String selectedItem = (String) msg.obj;
          GPUImageRenderer.setFaceSticker(selectedItem);
          break;
        }
        // 1024 and 1027 both run detectFace. checkBlur posts them separately for the peer NSFW
        // sampling and the self NSFW sampling.
        case 1024:
          detectFace();
          break;
        case 1025:
          enterPrivateChat();
          break;
        case 1026:
          denyDataPrivateChat();
          break;
        case 1027:
          detectFace();
          break;
      }
    }
  };

  private void createAdView() {
    ViewGroup adContainer = mView.findViewById(R.id.ad_view_parent);
    mAdView = new AdView(getActivity().getApplicationContext());
    adContainer.addView(mAdView);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
    // Ad slot fixed at 300x250 dp and converted to pixels with the current display density.
    lp.width = Utils.getDp(300, getResources().getDisplayMetrics().density);
    lp.height = Utils.getDp(250, getResources().getDisplayMetrics().density);
    mAdView.setLayoutParams(lp);
  }

  private void checkTranslate(String msg) {
    if (mUserInfo == null || msg == null || msg.trim().isEmpty()) {
      return;
    }
    CustomLog.d(FragmentHelpers.appendFragmentHash(this, new StringBuilder(TAG)), "checkTranslate " + msg);
    UserInfo myUserInfo = ArgoConstants.MY_USER_INFO;
    String from = myUserInfo != null ? myUserInfo.getLanguageCode() : null;
    String to = mUserInfo.getLanguageCode();

    // Translation is used only when both language codes are known, they differ and the translate
    // box is checked. In every other case the text goes out unchanged, and only if a peer
    // connection exists.
    if (from != null && to != null && !from.equals(to) && isTranslateChecked) {
      translateMessage(msg, to, from);
    } else if (peerConnectionClient != null) {
      peerConnectionClient.sendChat(msg, "");
      showSenderChatLayout(msg, "");
    }
  }

  private WizardTabAdapter createFaceStickerTab() {
    ArrayList<FilterItemElement> list = ItemContentManager.getInstance().getFaceStickerList();
    // An empty list yields a null adapter, so callers must skip the tab.
    if (list.size() == 0) {
      return null;
    }

    String baseDir = ItemContentManager.FACE_STICKER_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(list)
      .setBaseDir(baseDir)
      .setContentType("FACE_STICKER")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          // Keeps only the file name after the last separator. A path without a separator is kept
          // whole, because lastIndexOf returns -1.
          String substr = content.substring(content.lastIndexOf(File.separator) + 1);
          ItemContentManager.FaceStickerType k = ItemContentManager.getInstance().getFaceStickerTitle(substr);
          // Picking the sticker already applied returns early, so the renderer and preferences are
          // not touched again.
          if (lastFaceStickerType == k) {
            return;
          }
          CustomLog.v(TAG, "faceSticker : " + k.name());
          wizardRecyclerView.getAdapter().notifyDataSetChanged();
          
          lastFaceStickerType = k;
          // Persisted by enum name so it can be restored later.
          Utils.putSharedPrefString("lastFaceStickerType", k.name());
          GPUImageRenderer.setFaceSticker(substr);
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
        }
      });
    return builder.create();
  }

  private WizardTabAdapter createFilterTab() {
    ArrayList<FilterItemElement> list = ItemContentManager.getInstance().getFilterList();
    if (list.size() == 0) {
      return null;
    }

    String baseDir = ItemContentManager.FILTER_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(list)
      .setBaseDir(baseDir)
      .setContentType("FILTER")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          // Same file-name extraction as the face sticker tab.
          String substr = content.substring(content.lastIndexOf(File.separator) + 1);
          ItemContentManager.FilterType k = ItemContentManager.getInstance().getFilterTitle(substr);
          // Reselecting the active filter does nothing.
          if (lastFilterType == k) {
            return;
          }
          CustomLog.v(TAG, "filter : " + k.name());
          wizardRecyclerView.getAdapter().notifyDataSetChanged();

          lastFilterType = k;
          Utils.putSharedPrefString("lastFilterType", k.name());
          switchFilter(k);
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
        }
      });
    return builder.create();
  }

  private WizardTabAdapter createEmoticonTab() {
    String allItemFromDB = "EMOTICON";
    ArrayList<FilterItemElement> filterItemFromDB = DBHelper.getInstance().getFilterItemElementList(allItemFromDB);

    ArrayList<FilterItemElement> downloadedContentList = new ArrayList<>();
    ArrayList<FilterItemElement> inDownloadContentList = new ArrayList<>();
    // Only items whose thumbnail is already on disk are shown. Items still downloading are
    // collected but never shown here.
    for (FilterItemElement item : filterItemFromDB) {
      String itemId = item.getItemId();
      String contentType = "EMOTICON";
      if (ItemContentManager.getInstance().findThumbnail(contentType, itemId)) {
        downloadedContentList.add(item);
      } else {
        inDownloadContentList.add(item);
      }
    }
    ArrayList<FilterItemElement> content = downloadedContentList;
    if (content.isEmpty())
      return null;

    String baseDir = ItemContentManager.EMOTICON_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(content)
      .setBaseDir(baseDir)
      .setContentType("EMOTICON")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          String postMsg = ".webp";
          String contentPath = content + postMsg;
          CustomLog.v("CallFragment", "content : " + contentPath);

          // The peer's data channel must support the ICON level. Otherwise the user is told the
          // call doesn't support it and nothing is sent.
          if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.ICON)) {
            dataChannelNotAvailable();
            return;
          }

          String baseName = content.substring(content.lastIndexOf(File.separator) + 1);
          // The index sent to the peer is 1-based. Position 0 is sent as 1.
          peerConnectionClient.sendIcon(position + 1, baseName);

          File item = new File(contentPath);

          // A local file is shown straight away through message 1012. Otherwise the file is
          // fetched, and the download callback posts 1012 itself.
          if (item.exists()) {
            Message msg = new Message();
            msg.what = 1012;
            msg.obj = contentPath;
            msg.arg1 = 0;

            mHandler.sendMessage(msg);
            ((CallPagerFragment) getParentFragment()).setSwipeable(true);
          } else {
            String imgUrl = baseName;
            downloadEmoticonItem(imgUrl);
            ((CallPagerFragment) getParentFragment()).setSwipeable(true);
          }

          // The wizard closes and the local preview returns in both branches.
          mView.findViewById(R.id.include_wizard_view).setVisibility(View.GONE);
          if (localRender != null)
              localRender.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
          CustomLog.v("WIZARD_TEST", position + " , " + url);
        }
      });
    return builder.create();
  }

  private WizardTabAdapter createGiftTab() {
    ArrayList<FilterItemElement> giftList = GiftContentData.getGiftList();
    String baseDir = ItemContentManager.GIFT_DIR;
    WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(getContext());
    builder.setContentList(giftList)
      .setBaseDir(baseDir)
      .setContentType("GIFT")
      .setWidth(screenWidth)
      .setHeight(screenHeight)
      .setOnItemClickListener(new WizardTabAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(View v, int position, String content) {
          CustomLog.v("CallFragment", "content : " + content);

          // The GIFT level is checked the same way as ICON before anything is used.
          if (!peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.GIFT)) {
            dataChannelNotAvailable();
            return;
          }
          FilterItemElement itemInfo = giftList.get(position);
          CustomLog.v("CallFragment", "gift : " + itemInfo.getItemId());
        }

        @Override
        public void onDownloadeRequest(View v, int position, String url) {
          CustomLog.v("WIZARD_TEST", position + " , " + url);
        }
      });
    return builder.create();
  }

  private VideoCapturer createVideoCapturer() {
    Logging.d("CallFragment", "Creating capturer using camera1 API.");
    // Uses the Camera1 API. The false argument selects byte-buffer capture rather than texture
    // capture.
    VideoCapturer capturer = Utils.createCameraCapturer(new Camera1Enumerator(false), new CameraVideoCapturer.CameraEventsHandler() {
      @Override
      public void onCameraError(String errorDescription) {
        Logging.d("CallFragment", "videoCapturer onCameraError : " + errorDescription);
        // The callback can arrive after the fragment is detached, so the context is checked before
        // showing a toast.
        if (isAdded() && getContext() != null) {
          Utils.showSimpleToast(getContext(), getString(R.string.LN_RETRY_MEMORY));
        }
      }

      @Override
      public void onCameraClosed() {
      }

      @Override
      public void onCameraDisconnected() {
      }

      @Override
      public void onCameraFreezed(String errorDescription) {
      }

      @Override
      public void onCameraOpening(String cameraName) {
      }

      @Override
      public void onFirstFrameAvailable() {
      }
    });
    return capturer;
  }

  private void downloadEmoticonItem(String imgUrl) {

    ApiHelper.getInstance().downloadOriginalItemFile("EMOTICON", imgUrl, new CallbackHandler(getContext()) {
      @Override
      public void onSuccess(int httpCode, Header[] headers, byte[] data) {
        String filename = null;
        // If several Content-Disposition headers are present, the last one wins.
        for (Header header : headers) {
          String headerName = header.getName();
          if (headerName.equals("Content-Disposition")) {
            String val = header.getValue();
            // 9 is the length of "filename=". For example, 'attachment; filename="a.webp";' gives
            // a.webp once quotes and semicolons are stripped.
            int index = val.lastIndexOf("filename=");
            filename = val.substring(index + 9).replace("\"", "").replace(";", "");
            CustomLog.v(TAG, "val : " + val + " file Name : " + filename);
          }
        }
        // getName drops any directory part sent by the server. "." and ".." are rejected below, so
        // the file stays inside the CONTENT directory.
        String fileName = filename == null ? null : new File(filename).getName();
        if (fileName != null && (fileName.equals(".") || fileName.equals(".."))) {
          return;
        }

        String path = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT";
        Utils.createDirectoryAndSaveFile(data, path, fileName);

        String fullPath = path + File.separator + fileName;
        Message msg = new Message();
        msg.what = 1012;
        msg.obj = fullPath;
        msg.arg1 = 0;

        mHandler.sendMessage(msg);
      }
    });
  }

  private void clearHeartReactions() {
    if (mReactionController != null) {
      mReactionController.clear();
    }
  }

  private void clearShownPeer() {
    if (mView != null) {
      // Each button is looked up by its ID. A button missing from this layout is skipped.
      for (int i = 0; i < PEER_BUTTON_IDS.length; i++) {
        View b = mView.findViewById(PEER_BUTTON_IDS[i]);
        if (b == null) continue;
          // Read before setPressed(false) clears it, so a press still held when the peer ends can
          // be reported.
          boolean wasPressed = b.isPressed();
          // Drop pending input and pressed state left over from the previous peer.
          b.cancelPendingInputEvents();
          b.setPressed(false);
          if (wasPressed) {
              reportPeerButtonAnomaly("pressed-at-peer-end-" + PEER_BUTTON_NAMES[i]);
          }
      }
    }
    // Cleared after the buttons, so nothing reported above can refer to the next peer.
    mShownUserInfo = null;
    mReportShownCallNumber = null;
  }
  
  private void checkIfCalledOnValidThread() {
    CustomLog.e(FragmentHelpers.appendFragmentHash(this, new StringBuilder(TAG)), "checkIfCalledOnValidThread : " + Thread.currentThread().hashCode()
    + " , " + mHandler.getLooper().getThread().hashCode());
    // Throws when called off the main looper thread. Callers must be on the UI thread.
    if (Thread.currentThread() != mHandler.getLooper().getThread()) {
      CustomLog.e(TAG + hashCode(),"checkIfCalledOnValidThread false");
      throw new IllegalStateException(TAG + " method is not called on valid thread");
    }else{
      CustomLog.e(TAG + hashCode(),"checkIfCalledOnValidThread true");
    }
  }

  final void checkBlur() {
    // The old blurred image is dropped on both paths, so a stale frame is never shown.
    if (blurFrame != null)
      blurFrame.setImageDrawable(null);
    if (isBlurEnabled) {
      if (localRender != null)
        localRender.setVisibility(View.GONE);
      View parent = mView.findViewById(R.id.blurry_container);
      parent.setVisibility(View.VISIBLE);

      CheckBox optCheck = mView.findViewById(R.id.blurry_option_check);
      boolean enable = Utils.getSharedPrefBoolean(getContext().getString(R.string.pref_blurry_option_enable), true);
      // The checkbox is the inverse of the stored preference, which defaults to enabled.
      optCheck.setChecked(!enable);

      setUsingBlur(true);
      mHandler.sendEmptyMessage(1021);
    } else
      setUsingBlur(false);

    // Start NSFW listener sampling when it is enabled on this device.
    if (!nsfwActive && !nsfwHasReported && getContext() != null) {
      if (com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.isEnabled(getContext())) {
        mHandler.sendEmptyMessageDelayed(1024, 3000);
      }
    }

    // Start self NSFW sampling when a self NSFW period is configured.
    if (!selfNsfwActive && getContext() != null) {
      long period = com.zendaza.argo.Utils.Nsfw.NsfwDeviceCapability.getSelfNsfwPeriodMs(getContext());
      if (period > 0) {
        mHandler.sendEmptyMessageDelayed(1027, 3000);
      }
    }
  }

  public static void invokeSetUsingBlurLambda(CallFragment fragment, Bitmap cap) {
    fragment.setUsingBlurLambda(cap);
  }

  final void dataChannelNotAvailable() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setCancelable(true);
    builder.setPositiveButton(getString(R.string.LN_CONFIRM), new DialogClickDispatcher(7));
    builder.setMessage(getString(R.string.LN_CALL_NOT_SUPPORT));
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void denyPrivateChat(UserInfo info) {
    // The rejection text is built in the requester's language, not the local one.
    int type = ArgoConstants.PrivateChatRequestSubType.IGNORE.ordinal();
    Resources resources = Utils.getLocalizedResources(getContext(), Utils.safeLocale(info.getLanguageCode()));
    String msg = String.format(resources.getString(R.string.LN_RECV_REJECT_PRIVATE_CHAT), ArgoConstants.MY_USER_INFO.getUserName());
    ChatXMPP.getInstance().sendRequestPrivateChatMsg(info.getUserCallNumber(), msg, type);
  }

  private void denyDataPrivateChat() {
    // Code 2 on the data channel carries the refusal to the peer.
    peerConnectionClient.sendPrivateChat(2, "");
    Utils.showSimpleToast(getContext(), R.string.LN_CANCEL_PRIVATE_CHAT);
  }

  final void detectFace() {
    if (remoteRender == null)
      return;

    // No capture while tearing down or rematching, so a sample is never taken from a peer who is
    // leaving.
    if (isDisconnecting || isRematch)
      return;

    try {
      CustomLog.d("CallFragment", "CallFragment detectFace: captureScreen");
      captureScreen(getActivity(), remoteRender, new CallCaptureListener(this, 2));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * synchronized so overlapping disconnects cannot interleave their resets.
   */
  final synchronized void disconnect() {
    CustomLog.d("CallFragment", "     ARMATCHDETAIL disconnect : isRematch=" + isRematch);
    // Each dismiss is wrapped on its own, so one failing dialog doesn't stop the rest from
    // closing.
    for (DialogInterface dialog : mMatchDialogs) {
      try {
        dialog.dismiss();
      } catch (Exception e) {
      }
    }
    mMatchDialogs.clear();
    currentCallNumber = null;
    mUserInfo = null;
    clearShownPeer();
    currentProfile = null;
    cancelReportCapture();
    clearHeartReactions();
    if (mView != null) {
      TextView devModeOverlay = mView.findViewById(R.id.dev_mode_overlay);
      if (devModeOverlay != null)
        devModeOverlay.setVisibility(View.GONE);
    }
    if (mProgressAnimation != null)
      mProgressAnimation.cancel();
    // Pending emoticon displays (1012) and 1008 are dropped before the remaining messages are
    // cleared.
    mHandler.removeMessages(1008);
    mHandler.removeMessages(1012);
    mHandler.sendEmptyMessage(1014);
    mHandler.removeCallbacksAndMessages(null);
    if (mView != null) {
      View wizardView = mView.findViewById(R.id.include_wizard_view);
      if (wizardView != null && wizardView.getVisibility() == View.VISIBLE)
        wizardView.setVisibility(View.GONE);
    }
    // The observer is detached before close(), so no keyboard callback reaches a fragment that is
    // being reset.
    if (keyboardHeightProvider != null) {
      keyboardHeightProvider.setKeyboardHeightObserver(null);
      keyboardHeightProvider.close();
      keyboardHeightProvider = null;
    }
    if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE)
      mProgressView.setVisibility(View.GONE);
    if (localRender != null)
      localRender.setVisibility(View.GONE);
    if (remoteRender != null) {
      // Reset together with hiding the remote view, so the next peer's first frame is detected
      // again.
      isRecvFrame = false;
      remoteRender.setVisibility(View.GONE);
    }
    videoCapturer = null;
    // Cleared last, because detectFace checks it while teardown runs.
    isRematch = false;
  }

  private void enterPrivateChat() {
    // Private chat ends both NSFW sampling sessions, which are never restarted here.
    isPrivateChat = true;
    stopNsfwSession();
    stopSelfNsfwSession();
    if (mView != null)
      mView.findViewById(R.id.private_chat_badge).setVisibility(View.VISIBLE);
  }

  final void disableDisconnectBtn() {
    // Posted to the main looper, so this is safe to call from any thread. Code 5 disables the
    // button and code 4 enables it.
    mHandler.post(new CallActionRunnable(this, 5));
  }

  private void enableDisconnectBtn() {
    mHandler.post(new CallActionRunnable(this, 4));
  }

  public static void invokeInitWizardViewClick22(CallFragment fragment, View view) {
    fragment.initWizardViewLambda(view);
  }

  public static void invokeDetectFaceLambda(CallFragment fragment, Bitmap bitmap) {
    fragment.detectFaceLambda(bitmap);
  }

  public static void confirmPrivateChatRequest(CallFragment fragment, UserInfo remoteUser, DialogInterface dialog, int which) {
    fragment.onMessageLambda(remoteUser, dialog, which);
  }
}
