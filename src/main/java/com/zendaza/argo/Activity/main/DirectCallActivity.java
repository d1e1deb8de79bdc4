/*
 * Runs one direct one-to-one video call screen, from dialing or ringing through the connected call
 * to teardown. initComponent reads the role (caller or receiver), room, other user and paid-call
 * state from the intent. The caller's connect step is posted with a delay that grows with the NAT
 * port count, while the receiver shows a legacy camera preview and rings until accept. Signaling
 * and peer-connection callbacks arrive on other threads and are hopped onto the UI thread through
 * small runnables that call the public static invoke* bridges, which forward to private methods.
 * Every ending funnels into disconnect through the STOP_CONNECT message, guarded by
 * isDisconnecting so teardown runs once. While connected, a data channel carries chat, icons,
 * likes and gifts, and the caller's token payment is charged when the call connects.
 */
package com.zendaza.argo.Activity.main;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Adapter.MatchingChatListAdapter;
import com.zendaza.argo.Adapter.WizardTabAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Async.NatHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Manager.DirectCallBridgeManger;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Dialog.PurchaseDialog;
import com.zendaza.argo.Dialog.ReportDialog;
import com.zendaza.argo.Interface.AppRTCClient;
import com.zendaza.argo.Interface.ProxyRenderer;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.LikeItModel;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Others.GiftContentData;
import com.zendaza.argo.Others.GiftTokenManager;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.RadiusImageView;
import com.zendaza.argo.Others.WizardContentData;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatPresetManager;
import com.zendaza.argo.Utils.ChatTranslationCache;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.FrescoAnimationHelper;
import com.zendaza.argo.Utils.FrescoUtil;
import com.zendaza.argo.Utils.KeyboardHeightObserver;
import com.zendaza.argo.Utils.KeyboardHeightProvider;
import com.zendaza.argo.Utils.StickerPerfWarning;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;
import com.zendaza.argo.Utils.Utils;
import com.zendaza.argo.WebRTC.AppRTCAudioManager;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import com.zendaza.argo.WebRTC.WebSocketRTCClient;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * Acts as its own keyboard-height observer, signaling-event sink and peer-connection event sink.
 * WebSocketRTCClient and PeerConnectionClient may call these methods from their own threads, so
 * most implementations post work to the UI thread instead of touching views directly.
 */
public class DirectCallActivity extends BaseActivity implements KeyboardHeightObserver, AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
    private static final String TAG = "DIRECTCALL";
    /**
     * Public and static, so it is shared by every instance and stays set after this one is
     * destroyed. initComponent overwrites it from the intent extra userCallNumber, and the DB
     * lookups, XMPP messages, gift sends and report requests all address this number.
     */
    public static String otherUserCallNumber;
    /**
     * Milliseconds startCall gives the call to connect before CallTimeoutTask runs; callConnected
     * and disconnect cancel mTimer so the task does not fire after either.
     */
    private static final int CALL_WAIT_TIME = 30 * 1000;
    private Timer mTimer;
    /**
     * Compared with the intent's type extra by exact text; a value matching neither constant makes
     * initLayoutWithCallType show no call layout and makes disconnect record no history row.
     */
    private final String CALLTYPE_CALLER = "Caller";
    private final String CALLTYPE_RECIEVER = "Reciever";
    private String callType;
    /**
     * Static like otherUserCallNumber. Set from the intent in initComponent and replaced by the
     * server-assigned id in onDirectRoomCallback, so later cancel, reject and history calls use
     * the newest value.
     */
    public static String roomId;
    /**
     * Elapsed-realtime stamps of the most recent finish and destroy of any instance.
     * elapsedRealtime is monotonic, so the values stay comparable even if the wall clock changes;
     * being static they can be read after the activity is gone.
     */
    public static long sLastFinishAtMs;
    public static long sLastDestroyAtMs;
    boolean isCancel;
    /**
     * Blocks a second report while a frame grab, dialog or upload is pending; onReportClick sets
     * it, and capture failures or exceptions while building the report image clear it.
     */
    boolean isReporting;
    /**
     * True when the other user's number is in BeCutoutTable; onDirectRoomCallback then sends no
     * call-request message to them.
     */
    private boolean isBeCutout;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_PERMISSION = 901;
    /**
     * Message codes sent to mHandler; CallHandler.handleMessage switches on them.
     */
    private final static int START_LOADING = 1005;
    private final static int STOP_LOADING = 1006;
    private final static int HIDE_CHAT_LAYOUT = 1007;
    private final static int WIZARD_ANIMATION_START = 1008;
    private final static int ANIMATION_STOP = 1009;
    private final static int LIKE_ANIMATION_START = 1010;
    /**
     * Created only on the receiver side in initLayoutWithCallType, so it is null for callers;
     * acceptCall and onDestroy null-check it before cancelling the ring vibration.
     */
    private Vibrator mVibe;
    /**
     * Language of the other user. initComponent takes it from the intent, then from the local DB
     * row, and falls back to ArgoConstants.LANGUAGE_CODE; it picks the locale of cancel and reject
     * texts sent to them and decides whether translation is offered.
     */
    String otherLanguageCode;
    private ObjectAnimator mProgressAnimation;
    /**
     * Clears the selected state of all five tab icons, so callers can then mark exactly one as
     * selected.
     */
    private void disableTabImage() {
        findViewById(R.id.filter_tab).setSelected(false);
        findViewById(R.id.overlay_tab).setSelected(false);
        findViewById(R.id.loop_sticker_tab).setSelected(false);
        findViewById(R.id.once_sticker_tab).setSelected(false);
        findViewById(R.id.emotion_tab).setSelected(false);
    }

    /**
     * The filter currently applied. The filter tab's click listener compares against it to ignore
     * repeated taps, and its enum name is persisted under lastFilterType.
     */
    private ItemContentManager.FilterType lastFilterType;
    /**
     * Decodes the bitmaps a filter needs and hands them to the peer connection. When decoding runs
     * out of memory or the type needs no bitmaps, NONE is sent instead; for example HUDSON with an
     * out-of-memory error becomes NONE with a null list. Nothing happens until startConnect has
     * created peerConnectionClient.
     */
    private void switchFilter(ItemContentManager.FilterType type) {
        ArrayList<Bitmap> bitmap = null;
        try {
            bitmap = getBitmap(type);
        }
        catch (OutOfMemoryError e) {
            Utils.showSimpleToast(this, "Not enough memory available.");
            e.printStackTrace();
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.switchFilter((bitmap == null || bitmap.size() == 0) ? ItemContentManager.FilterType.NONE : type, bitmap);
        }
    }
    /**
     * Returns the bitmaps for one filter in a fixed order per type; the list goes unchanged to
     * PeerConnectionClient.switchFilter, so changing the order changes what that call receives.
     * NONE returns null. Decoding uses remoteRender's resources, so remoteRender must still be
     * set; disconnect nulls it.
     */
    private ArrayList<Bitmap> getBitmap(ItemContentManager.FilterType type)
    {
        ArrayList<Bitmap> bitmap = null;
        switch(type) {
            case HUDSON:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.hudson_background));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.overlay_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.hudson_map));
                break;
            case HEFE:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.edge_burn));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.hefe_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.hefe_gradient_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.hefe_soft_light));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.hefe_metal));
                break;
            case SIERRA:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.sierra_vignette));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.overlay_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.sierra_map));
                break;
            case EARLYBIRD:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.earlybird_curves));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.earlybird_overlay_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.vignette_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.earlybird_blowout));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.earlybird_map));
                break;
            case SOFT_ELEGANCE:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.lookup_soft_elegance_1));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.lookup_soft_elegance_2));
                break;
            case NASHBILLE:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.nashville_map));
                break;
            case RISE:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.blackboard));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.overlay_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.rise_map));
                break;
            case LOMO:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.lomo_map));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.vignette_map));
                break;
            case BRANNAN:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.brannan_process));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.brannan_blowout));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.brannan_contrast));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.brannan_luma));
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.brannan_screen));
                break;
            case LOOKUP_AMATORKA:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.lookup_amatorka));
                break;
            case LOOKUP_MISS_ETIKATE:
                bitmap = new ArrayList<>();
                bitmap.add(BitmapFactory.decodeResource(remoteRender.getResources(), R.drawable.lookup_miss_etikate));
                break;
            case NONE:
                break;
        }
        return bitmap;
    }


    /**
     * One grid shared by the filter, emoticon and face-sticker tabs; each tab switch clears its
     * adapter and swaps in a new one.
     */
    private RecyclerView wizardRecyclerView;
    /**
     * Separate grid for gifts; while it is visible the local preview is hidden, and
     * onParentViewClick restores it.
     */
    private RecyclerView giftRecyclerView;
    /**
     * Kept so the animation code can flip its bBtnEnable flag: showGiftAnim sets it false while a
     * gift plays and ANIMATION_STOP and hideUI set it true again.
     */
    private WizardTabAdapter giftTabAdapter;
    /**
     * Builds the filter grid adapter from ItemContentManager's filter list, or returns null when
     * that list is empty so callers leave the grid unset. Cell size comes from the screenWidth and
     * screenHeight fields, which initWizardView sets to a quarter of the display width.
     */
    private WizardTabAdapter createFilterTab() {
        ArrayList<FilterItemElement> contentList = ItemContentManager.getInstance().getFilterList();
        if(contentList.size() == 0)
            return null;

        WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(this);
        builder.setContentList(contentList);
        builder.setBaseDir(ItemContentManager.FILTER_DIR);
        builder.setContentType("FILTER");
        builder.setWidth(screenWidth);
        builder.setHeight(screenHeight);
        class FilterItemClickListener implements WizardTabAdapter.OnItemClickListener {
            @Override
            public void onItemSelected(View v, int position, String filename) {
                // Keeps only the last path segment, so "dir/sub/name" looks up the filter type by
                // "name".
                String filterName = filename.substring(filename.lastIndexOf("/") + 1);
                ItemContentManager.FilterType filter = ItemContentManager.getInstance().getFilterTitle(filterName);

                // Tapping the active filter does nothing. This runs before the null check, so a
                // name with no filter while lastFilterType is still null also returns here.
                if(lastFilterType == filter)
                    return;

                if(filter == null)
                {
                    throw new NullPointerException();
                }

                CustomLog.v(TAG, "filter :"  + filter.name());

                wizardRecyclerView.getAdapter().notifyDataSetChanged();
                lastFilterType = filter;
                // Stored by enum name so setLastFilter and onFilterTabClick can restore it with
                // valueOf.
                Utils.putSharedPrefString("lastFilterType", filter.name());
                switchFilter(filter);
            }

            @Override
            public void onDownloadeRequest(View v, int position, String url) {

            }
        }
        builder.setOnItemClickListener(new FilterItemClickListener());
        return builder.create();
    }

    /**
     * Lists EMOTICON items from the DB and keeps only those whose thumbnail is on disk. Returns
     * null when none are, in which case selectEmotionTab leaves the grid with no adapter, since it
     * cleared it before calling here.
     */
    private WizardTabAdapter createEmoticonTab() {
        ArrayList<FilterItemElement> elementsList = DBHelper.getInstance().getFilterItemElementList("EMOTICON");

        ArrayList<FilterItemElement> downloadedItem = new ArrayList<>();
        ArrayList<FilterItemElement> defaultItem = new ArrayList<>();

        for (FilterItemElement element : elementsList) {
            String thumbName = element.getItemId();
            if(ItemContentManager.getInstance().findThumbnail("EMOTICON", thumbName)) {
                downloadedItem.add(element);
            }
            else {
                defaultItem.add(element);
            }
        }

        // Only downloaded items are offered; an item without a local thumbnail never appears in
        // the grid.
        if(downloadedItem.isEmpty())
            return null;

        ArrayList<FilterItemElement> contentList = downloadedItem;
        String baseDir = ItemContentManager.EMOTICON_DIR;

        WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(this);
        builder.setContentList(contentList);
        builder.setBaseDir(baseDir);
        builder.setContentType("EMOTICON");
        builder.setWidth(screenWidth);
        builder.setHeight(screenHeight);
        class EmoticonItemClickListener implements WizardTabAdapter.OnItemClickListener {
            @Override
            public void onItemSelected(View v, int position, String filename) {
                // The animation file is the given path with .webp appended; it is checked on disk
                // below before playing.
                String content = filename + ".webp";
                CustomLog.v(TAG, "content : " + content);
                // Bit test on the opponent's advertised data-channel level. << binds tighter than
                // &, so this is level & (1 << ICON.ordinal()); with ordinal 2 the mask is 4, so a
                // level of 5 passes and a level of 3 fails.
                boolean isSupport = (peerConnectionClient.getOpponentLevel() & 1 << PeerConnectionClient.DataChannelParameters.ChannelLevel.ICON.ordinal()) != 0;
                if(isSupport) {
                    String fileName = filename.substring(filename.lastIndexOf(File.separator) + 1);
                    // Sends the 1-based grid position and the bare file name. onShowIcon, which
                    // handles incoming icons, resolves a non-null file name under
                    // EMOTICON_DIR/CONTENT.
                    peerConnectionClient.sendIcon(position + 1, fileName);
                    // Plays locally at once when the file exists, with arg1 0 marking obj as a
                    // file path rather than a WizardContents name; otherwise downloadEmoticonItem
                    // fetches it and its callback posts the same message.
                    if(new File(content).exists())
                    {
                        Message message = new Message();
                        message.what = WIZARD_ANIMATION_START;
                        message.obj = content;
                        message.arg1 = 0;
                        mHandler.sendMessage(message);
                    }
                    else {
                        downloadEmoticonItem(fileName);
                    }

                    // Closes the wizard panel once an icon is sent, whether it plays now or after
                    // download.
                    findViewById(R.id.include_wizard_view).setVisibility(View.GONE);
                }
                else {
                    dataChannelNotAvailable();
                }
            }

            @Override
            public void onDownloadeRequest(View v, int position, String url) {

            }
        }
        builder.setOnItemClickListener(new EmoticonItemClickListener());
        return builder.create();
    }

    /**
     * Unlike the other tab builders this never returns null, even for an empty gift list. Clicks
     * go to DirectCallGiftClickListener with the same list, so positions it receives index into
     * contentList.
     */
    private WizardTabAdapter createGiftTab() {
        ArrayList<FilterItemElement> contentList = GiftContentData.getGiftList();
        String baseDir = ItemContentManager.GIFT_DIR;
        WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(this);
        builder.setContentList(contentList);
        builder.setBaseDir(baseDir);
        builder.setContentType("GIFT");
        builder.setWidth(screenWidth);
        builder.setHeight(screenHeight);
        builder.setOnItemClickListener(new DirectCallGiftClickListener(this, contentList));
        return builder.create();
    }

    /**
     * Asks MainActivity, when it still exists, to refresh its token display through fragment
     * message 14 with PREVIEW_UPDATE_TOKEN; when MainActivity is gone nothing happens.
     */
    private void updateToken()
    {
        MainActivity main = MainActivity.getThis();
        if(main != null)
        {
            main.sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
        }
    }

    /**
     * Registers the gift-animation listener before sending so the result of this send can reach
     * it. The listener hops to the UI thread through DirectCallStringRunnable, since the callback
     * may arrive on another thread.
     */
    void callSendGiftAPI(String content)
    {
        GiftTokenManager.SetGiftListener(anim -> {
            runOnUiThread(new DirectCallStringRunnable(this, anim, 1));
        });

        // Sends over the current peer connection to otherUserCallNumber; peerConnectionClient is
        // null after disconnect.
        GiftTokenManager.sendGift(this, peerConnectionClient, otherUserCallNumber, content);
    }

    public static final int REQUEST_PURCHASE = 2030;
    public static final int RESULT_PURCHASE_SUCCESS = 2031;

    PurchaseDialog mPurchaseDialog;
    private void createPurchaseDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.LN_CASH_GO_PURCHASE), (dialog, which) -> {
            mPurchaseDialog = new PurchaseDialog(this);
            mPurchaseDialog.show();
            mPurchaseDialog.setOnDismissListener(dialog1 -> {
                Log.d("AAAAA", "AAAAA === false");
            });
        });
        builder.setNegativeButton(getString(R.string.LN_CANCEL), (dialog, which) -> {

        });
        builder.setMessage(getString(R.string.LN_CASH_NEED));
        builder.create().show();
    }

    /**
     * Restores the saved filter, or on first use stores ItemContentManager.DefaultFilterType, and
     * applies it with switchFilter. Called from updateVideoView after connect and again after a
     * camera switch. The stored text must be a FilterType name, because valueOf throws
     * IllegalArgumentException otherwise.
     */
    void setLastFilter() {
        // set last selected filter type
        lastFilterType = ItemContentManager.FilterType.NONE;
        if(Utils.containSharedPrefKey("lastFilterType"))
        {
            lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name()));
        }
        else
        {
            CustomLog.d(TAG + hashCode(), "setLastFilter Default : " + ItemContentManager.DefaultFilterType.name());
            lastFilterType = ItemContentManager.DefaultFilterType;
            Utils.putSharedPrefString("lastFilterType", ItemContentManager.DefaultFilterType.name());
        }
        // Applied only once the peer connection exists; switchFilter skips the call while
        // peerConnectionClient is null.
        switchFilter(lastFilterType);
    }

    /**
     * Splits the display into 4 columns. On a 1080 px wide screen each cell is 270 x 270 px and
     * the grid is two rows, 540 px, tall. The screenWidth and screenHeight fields are overwritten
     * with that cell size, which every create*Tab passes to its builder; the local screenWidth
     * here shadows the field.
     */
    private void initWizardView()
    {
        CustomLog.v(TAG, "initWizardView");
        int maxColumn = 4;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int childWidth = screenWidth / maxColumn;
        this.screenWidth = screenWidth / maxColumn;
        this.screenHeight = childWidth;

        wizardRecyclerView = (RecyclerView) findViewById(R.id.test_wizard_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(maxColumn, StaggeredGridLayoutManager.VERTICAL);
        wizardRecyclerView.setLayoutManager(layoutManager);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wizardRecyclerView.getLayoutParams();
        // Mutates the existing layout params in place, so the two-row height applies at the next
        // layout pass.
        params.height = screenHeight * 2;

        // With an empty filter list the grid starts with no adapter.
        WizardTabAdapter filterTab = createFilterTab();
        if(filterTab != null) {
            wizardRecyclerView.setAdapter(filterTab);
        }

        // The filter tab starts selected. Tab clicks go through DirectCallClickDispatcher with a
        // selector code, which calls back into this class through the static invoke* bridges.
        disableTabImage();
        findViewById(R.id.filter_tab).setSelected(true);
        findViewById(R.id.filter_tab).setOnClickListener(new DirectCallClickDispatcher(this, 3));

        findViewById(R.id.emotion_tab).setOnClickListener(new DirectCallClickDispatcher(this, 5));

        // The gift grid is built once here and keeps its adapter for the whole call, unlike
        // wizardRecyclerView.
        giftRecyclerView = (RecyclerView) findViewById(R.id.gift_recycler_view);
        giftTabAdapter = createGiftTab();
        if(giftTabAdapter != null) {
            giftRecyclerView.setAdapter(giftTabAdapter);
            layoutManager = new StaggeredGridLayoutManager(maxColumn, StaggeredGridLayoutManager.VERTICAL);
            giftRecyclerView.setLayoutManager(layoutManager);
        }
    }


    /**
     * Clears the adapter first, then swaps in a freshly built one with a new 4-column layout
     * manager. If the filter list is empty the grid is left with no adapter.
     */
    private void loadFilterTab() {
        disableTabImage();
        findViewById(R.id.filter_tab).setSelected(true);

        wizardRecyclerView.setAdapter(null);
        WizardTabAdapter adapter = createFilterTab();
        if(adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(WIZARD_MAX_COLUMN, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * Same steps as loadFilterTab for the emoticon list; an empty emoticon set leaves the grid
     * with no adapter.
     */
    private void selectEmotionTab() {
        disableTabImage();
        findViewById(R.id.emotion_tab).setSelected(true);

        wizardRecyclerView.setAdapter(null);
        WizardTabAdapter adapter = createEmoticonTab();
        if(adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(WIZARD_MAX_COLUMN, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    private MatchingChatListAdapter mChatListAdapter;

    //--- Constant
    private final static int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Column count for the tab grids, matching the 4 columns initWizardView uses when sizing
     * cells.
     */
    private final static int WIZARD_MAX_COLUMN = 4;
    /**
     * Message code that makes CallHandler call disconnect; every path that ends the call sends
     * this instead of calling disconnect directly, so teardown runs on the main thread.
     */
    private final static int STOP_CONNECT = 1001;
    /**
     * Built once in initRTCComponnet from resource defaults; onLocalDescription reads its
     * videoMaxBitrate.
     */
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Set in onConnectedToRoomInternal. onLocalDescription and onRemoteDescriptionOnUi read its
     * initiator flag, so both assume the room connection has already happened.
     */
    private AppRTCClient.SignalingParameters signalingParameters;
    /**
     * Created by startConnect with the call role, nulled by disconnect after leaving the room;
     * local ICE and SDP sends check it for null so late callbacks after teardown are dropped.
     */
    AppRTCClient appRtcClient;
    /**
     * Null until startConnect and nulled by disconnect after close. UI paths null-check it, and
     * disconnect uses its nullness to choose how teardown continues.
     */
    PeerConnectionClient peerConnectionClient = null;
    /**
     * Created in startCall and stopped in disconnect; the speaker-mute button uses it, and that
     * button is only shown after connect.
     */
    private AppRTCAudioManager audioManager = null;
    private boolean callControlFragmentVisible = true;
    /**
     * Wall-clock time of startCall; only used to log how long SDP and ICE took.
     */
    private long callStartedTimeMs = 0;
    private boolean micEnabled = true;

    /**
     * The other user as stored locally, or a placeholder holding only number and language when the
     * DB has no row; onOtherUserFriendCheck replaces it after the lookup.
     */
    private UserInfo userInfo;
    /**
     * Decoded thumbnail shown on the profile view; recycled in onDestroy.
     */
    private Bitmap profileBitmap;

    //------ peerConnection
    private boolean iceConnected;
    /**
     * Set by callConnected; disconnect writes call history and duration only when it is true.
     */
    private boolean isConnected;
    /**
     * Set once by reportErrorOnUi so repeated errors end the call only once; callConnected also
     * skips renderer and payment setup when it is true.
     */
    private boolean isError;

    //------ render
    private EglBase rootEglBase;
    /**
     * Proxy sinks handed to the peer connection once; setSwappedFeeds retargets them between the
     * two views without rebuilding the connection.
     */
    private ProxyRenderer localProxyRenderer = new ProxyRenderer();
    private ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    /**
     * Holds only remoteProxyRenderer, added in initRTCComponnet; passed to createPeerConnection as
     * the remote sink list.
     */
    private final List<VideoSink> remoteRenderers = new ArrayList<>();
    /**
     * Small picture-in-picture view for the local camera once connected; released and nulled by
     * disconnect and releaseRenderersAndFinish.
     */
    private SurfaceViewRenderer localRender;
    /**
     * Full-screen view; before connect it shows the local camera because feeds start swapped.
     * Released and nulled like localRender, so code touching it null-checks.
     */
    private SurfaceViewRenderer remoteRender;

    /**
     * WebRTC capturer created in initRTCComponnet; null when no camera could be opened, which
     * switchCamera detects with instanceof.
     */
    private VideoCapturer videoCapturer = null;
    /**
     * Legacy Camera preview used only on the receiver screen before the call connects, separate
     * from the WebRTC capturer; releaseCamera frees it.
     */
    private Camera mCamera;
    /**
     * Set by createCamera and nulled by releaseCamera; onPreviewCameraOpened treats a null holder
     * as the preview being gone.
     */
    private SurfaceView mCameraView;
    private SurfaceHolder mCameraHolder;

    /**
     * Created at the end of initComponent; onDestroy calls isShowing on it without a null check,
     * so initComponent must have run.
     */
    private LoadingDialog mLoadingDialog;
    private ReportDialog mReportDialog;

    /**
     * Whether typed chat is translated before sending; defaults to true only when the two
     * languages differ, and the translate switch toggles it.
     */
    private boolean isTranslateChecked;
    /**
     * Read once in onCreate from the data-channel preference; gates building the wizard grid and
     * showing the chat, wizard, gift and sticker buttons.
     */
    private boolean dataChannelEnabled;

    /**
     * Raw thumbnail bytes of the other user, sent with an IMPROPER_PHOTO report.
     */
    private byte[] currentProfile;
    /**
     * Bytes of the last remote frame grabbed for a report, sent with an IMPROPER_VIDEO report.
     */
    private byte[] captureScreenData;

    /**
     * Created only in callConnected; onPause and onDestroy close it and set it to null.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Latched by handleHomeKeyPressed so leaving by home or recents is handled once; onResume
     * restarts the video source only after it is set.
     */
    private boolean isHomeKeyPressed;
    /**
     * Cleared when leaving by home key and in disconnect, and set again in onResume after a
     * home-key exit.
     */
    private boolean activityRunning;
    /**
     * Set when disconnect starts and never cleared afterwards, so it also stops later payments,
     * translated chat sends and delayed connect steps.
     */
    boolean isDisconnecting;

    // 유료 통화 (호스트 요금, 분당 결제) / paid call state
    private String tokenId;
    /**
     * Whether the call uses a paid token; derived in initComponent, shown to the receiver as a
     * badge, sent in the call request as the free flag, and decides whether the caller's first
     * payment passes a follow-up listener.
     */
    private boolean isPaidCall;
    /**
     * True when the intent's alreadyAccept extra is exactly "1"; the receiver then connects
     * without waiting for the accept button.
     */
    private boolean alreadyAccept;
    /**
     * Repeating payment timer, at most one at a time; cancelled in disconnect and onDestroy.
     */
    private Timer mPaymentTimer;
    /**
     * Set when the first remote frame is drawn, in startRecvFrame.
     */
    private boolean isRecvFrame;
    /**
     * Limits the thumbnail download to one attempt per activity, so a user without a thumbnail is
     * not fetched on every rebind.
     */
    private boolean isThumbRequested;
    private ItemContentManager.FaceStickerType lastFaceStickerType;
    /**
     * Single worker thread for Camera.open, which can block; calls run one at a time. onDestroy
     * shuts it down, after which startPreview does nothing.
     */
    private final ExecutorService mCameraExecutor = Executors.newSingleThreadExecutor();

    /**
     * Despite the names these hold the grid cell size set in initWizardView, not the screen size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * One view shared by wizard, like and gift animations; each new animation replaces its
     * controller, and ANIMATION_STOP hides it.
     */
    private SimpleDraweeView wizardDraweeView;
    private ImageView mGiftBtn;

    /**
     * True while the local camera is routed to the full-screen view; see setSwappedFeeds.
     */
    boolean isSwappedFeeds;
    /**
     * Kept so onDestroy can unregister it from TelephonyManager with LISTEN_NONE.
     */
    private PhoneStateListener callStateListener;

    /**
     * Registers for the system-dialog-close broadcast that HomeKeyReceiver inspects; onDestroy
     * unregisters it.
     */
    private void initBroadCastReciver() {
        IntentFilter it = new IntentFilter();
        it.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(mBroadCastReceiver, it);
    }
    /**
     * Ends the video call as soon as the phone goes off-hook for a phone call; idle and ringing
     * are only logged. The listener is unregistered in onDestroy.
     */
    private void initCallStateReciver()
    {
        class CallStateListener extends PhoneStateListener {
            public void onCallStateChanged(int state, String incomingNumber) {
                if(state == TelephonyManager.CALL_STATE_IDLE) {
                    CustomLog.e("ARGO", "CALL STATE : CALL_STATE_IDLE");
                } else if(state == TelephonyManager.CALL_STATE_RINGING) {
                    CustomLog.e("ARGO", "CALL STATE : CALL_STATE_RINGING");
                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    CustomLog.e("ARGO", "CALL STATE : CALL_STATE_OFFHOOK");
                    // A zero delay still goes through the main-looper handler, so disconnect runs
                    // on the UI thread rather than in the telephony callback.
                    mHandler.sendEmptyMessageDelayed(STOP_CONNECT, 0);
                }
            }
        }
        callStateListener = new CallStateListener();

        // listen needs the TelephonyManager each time; onDestroy fetches it again to pass
        // LISTEN_NONE.
        TelephonyManager telephonyManager =   (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * Treats a system-dialog-close broadcast with reason homekey or recentapps as leaving the
     * call; other reasons, such as globalactions, are only logged.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Matches the same action string initBroadCastReciver registered.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null) {
                        CustomLog.e(TAG,"receive action:" + action + ",reason:" + reason);
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                                || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            handleHomeKeyPressed();
                        }
                    }
                }
            }
        }
    }
    private final BroadcastReceiver mBroadCastReceiver = new HomeKeyReceiver();

    /**
     * Runs once per activity. Stops local video, sends the other user a cancel message for roomId,
     * and ends the call through STOP_CONNECT.
     */
    void handleHomeKeyPressed() {
        if(!isHomeKeyPressed) {
            isHomeKeyPressed = true;
            CustomLog.e(TAG, "HomeKeyPressed");
            activityRunning = false;

            if (peerConnectionClient != null) {
                peerConnectionClient.stopVideoSource();
            }

            // The text is taken from resources localized to otherLanguageCode, so the recipient
            // reads it in their own language.
            Resources mainResource = Utils.getLocalizedResources(DirectCallActivity.this, Utils.safeLocale(otherLanguageCode));
            String msg = mainResource.getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL);
            sendDirectCallMessage(ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_CANCEL.ordinal(), roomId, msg);

            mHandler.sendEmptyMessage(STOP_CONNECT);
        }
    }

    /**
     * Order matters: initComponent reads the intent, creates the renderers and starts the role
     * layout, and only after that are the wizard tabs built, since they depend on the cell size
     * initWizardView computes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_call);

        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // SOFT_INPUT_ADJUST_NOTHING leaves the layout in place when the keyboard opens;
        // onKeyboardHeightChanged moves the chat box itself instead.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Taps on the background close open panels; see onParentViewClick.
        findViewById(R.id.parent_view).setOnClickListener(new DirectCallClickDispatcher(this, 2));

        initBroadCastReciver();
        initComponent();
        // Posted, so it runs on a later main-loop turn after onCreate has returned.
        mHandler.post(new DirectCallActionRunnable(this, 2));
        initCallStateReciver();

        // The same preference decides in makePeerConnectionParams whether a data channel is
        // created; without it the wizard grid is never built.
        dataChannelEnabled = Utils.getSharedPrefBoolean(getString(R.string.pref_enable_datachannel_key), true);
        if(dataChannelEnabled) {
            initWizardView();
        }

    }

    /**
     * Only request code 10001 is handled, and it only refreshes the token display.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CustomLog.e(TAG, "DirectCall onactivity Result : " + requestCode + " , " +resultCode);
        if(requestCode == 10001)
        {
            updateToken();
        }

    }

    /**
     * Reads the intent, resolves the other user and language, registers for bridge events, builds
     * the renderers and buttons, then starts the role-specific layout once camera and microphone
     * permissions allow it.
     */
    private void initComponent() {
        CustomLog.e(TAG, "initComponent");
        Intent intent = getIntent();
        callType = intent.getStringExtra("type");
        otherUserCallNumber = intent.getStringExtra("userCallNumber");
        roomId = intent.getStringExtra("roomId");
        otherLanguageCode = intent.getStringExtra("languageCode");
        tokenId = intent.getStringExtra("tokenId");
        // Only the exact text "1" counts as already accepted; a missing extra means false.
        alreadyAccept = "1".equals(intent.getStringExtra("alreadyAccept"));
        // 발신: 호스트 요금(P005 이외의 토큰)으로 건 통화, 수신: free "0" 으로 받은 통화
        isPaidCall = CALLTYPE_CALLER.equals(callType) ? (tokenId != null && !"P005".equals(tokenId)) : "0".equals(intent.getStringExtra("free"));
        CustomLog.e(TAG, "init, roomId : " + roomId);
        // A cancel for this room may arrive before this screen exists; DataCash then holds its
        // room id under DirectCallCancel. getAndRemove consumes the entry, so it is acted on once.
        if(DataCash.getInstance().isDataInserted("DirectCallCancel"))
        {
            // This local shadows the roomId field; the comparison below uses this.roomId for the
            // field.
            String roomId = (String)DataCash.getInstance().getAndRemove("DirectCallCancel");
            // On a match the same action is posted that disconnect posts when no peer connection
            // exists.
            if(this.roomId != null && this.roomId.equals(roomId)) {
                mHandler.sendEmptyMessage(START_LOADING);
                mHandler.post(new DirectCallActionRunnable(this, 4));
            }
        }


        // The result is compared only against NO_DATA; any other value marks the user as cut out.
        if(DBHelper.getInstance().isInserted("BeCutoutTable", otherUserCallNumber) != DBHelper.NO_DATA) {
            isBeCutout = true;
        }

        // Users not in the local tables, such as hosts reached without being friends, get a
        // placeholder built from the intent, then a lookup whose listener rebinds the profile.
        userInfo = DBHelper.getInstance().getUser(otherUserCallNumber);
        if (userInfo == null) {
            // 친구가 아닌 상대(호스트)는 아직 로컬에 없으므로 조회 후 갱신한다
            userInfo = new UserInfo();
            userInfo.setUserCallNumber(otherUserCallNumber);
            userInfo.setLanguageCode(otherLanguageCode);
            lookupUserInfo(otherUserCallNumber, null, new com.zendaza.argo.Activity.main.DirectCallListener(this, 1));
        }
        else if (userInfo.getLanguageCode() != null) {
            otherLanguageCode = userInfo.getLanguageCode();
        }
        // Last fallback so every later locale lookup has a language code.
        if (otherLanguageCode == null) {
            otherLanguageCode = ArgoConstants.LANGUAGE_CODE;
        }

        // Registered here and removed in onDestroy, so bridge events for this call reach this
        // instance only while it exists.
        DirectCallBridgeManger.addDirectListener(new DirectCallEvents(this));
        // Reset before any setup, since disconnect and later payment and chat paths all test it.
        isDisconnecting = false;
        //--- rtc
        initRTCComponnet();

        //--- layout
        wizardDraweeView = (SimpleDraweeView)findViewById(R.id.call_content_view);

        // Click handlers go through DirectCallClickDispatcher with a selector code, which calls
        // back into this class through the static invoke* bridges.
        findViewById(R.id.speaker_mute_switch).setOnClickListener(new DirectCallClickDispatcher(this, 8));
        findViewById(R.id.btn_disconnect).setOnClickListener(new DirectCallClickDispatcher(this, 9));

        findViewById(R.id.report_btn).setOnClickListener(new DirectCallClickDispatcher(this, 12));

        // The gift button is hidden here and shown by showUI once the call connects with a data
        // channel.
        mGiftBtn = (ImageView)findViewById(R.id.btn_gift);
        // Loads the animated GIF once and caches its source on disk.
        Glide.with(this).load(R.drawable.icon_gift_btn).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mGiftBtn);
        mGiftBtn.setVisibility(View.GONE);
        mGiftBtn.setOnClickListener(new DirectCallClickDispatcher(this, 14));

        TextView likeCountText = (TextView) findViewById(R.id.like_count_tv);
        // Shows 0 when there is no like record between this user and the other.
        LikeItModel like = DBHelper.getInstance().getUserLikeCount(ArgoConstants.MY_USER_INFO.getUserCallNumber(), otherUserCallNumber);
        if (like != null) {
            likeCountText.setText(String.valueOf(like.getLikeItCount()));
        } else {
            likeCountText.setText("0");
        }

        findViewById(R.id.btn_wizard).setOnClickListener(new DirectCallClickDispatcher(this, 6));
        findViewById(R.id.btn_sticker).setOnClickListener(new DirectCallClickDispatcher(this, 4));

        // Rows for the in-call chat list come from ChatPresetManager.
        List<ChatItem> inCallList = ChatPresetManager.getInCallList(this);
        mChatListAdapter = new MatchingChatListAdapter(this, inCallList);
        ListView chattingList = (ListView) findViewById(R.id.chatting_list);
        chattingList.setAdapter(mChatListAdapter);
        // Row handling order matters: the input row always opens the text box, even without a data
        // channel, while preset and custom rows first require the CHAT level. A row of any other
        // kind does nothing.
        chattingList.setOnItemClickListener((parent, view, position, id) -> {
            findViewById(R.id.chatting_list_container).setVisibility(View.GONE);
            // A null item ends the click after the list has already been hidden.
            ChatItem chatItem = (mChatListAdapter != null) ? mChatListAdapter.getItem(position) : null;
            if (chatItem == null)
                return;
            // Focus is requested before showSoftInput so the keyboard attaches to this field; the
            // keyboard observer then positions the box.
            if (chatItem.isInput()) {
                CustomLog.e(TAG, "call_chat_text_container visible");
                findViewById(R.id.call_chat_text_container).setVisibility(View.VISIBLE);
                EditText edit = (EditText) findViewById(R.id.call_chat_edit_text);
                edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            } else if (peerConnectionClient == null || !peerConnectionClient.isAvailableLevel(PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT)) {
                dataChannelNotAvailable();
            } else if (chatItem.isPreset()) {
                sendPresetChat(chatItem);
            } else if (chatItem.isCustom()) {
                sendCustomChat(chatItem);
            }
        });



        // Chat, send, camera and profile buttons are wired here; most stay hidden until showUI.
        findViewById(R.id.translate_switch).setOnClickListener(new DirectCallClickDispatcher(this, 16));
        // Raises the sent-chat bubble by the list container's measured height so it sits above the
        // list.
        findViewById(R.id.btn_chat).setOnClickListener(v -> {
            findViewById(R.id.chatting_list_container).setVisibility(View.VISIBLE);
            changeSendChatHeight(findViewById(R.id.chatting_list_container).getMeasuredHeight());
        });

        findViewById(R.id.btn_send_message).setOnClickListener(new DirectCallClickDispatcher(this, 1));
        findViewById(R.id.btn_camera_direction).setOnClickListener(new DirectCallClickDispatcher(this, 15));
        findViewById(R.id.preview_profile_img).setOnClickListener(new DirectCallClickDispatcher(this, 0));
        // Shows name, country, flag and thumbnail of the other user; the thumbnail loads
        // asynchronously.
        bindOtherUserProfile();

        // On API 23 and above the call layout starts only once camera and microphone are granted;
        // below 23 permissions are granted at install.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = checkPermission();
            if (permissions.length != 0) {
                requestPermissions(permissions, REQUEST_PERMISSION);
            }
            else {
                initLayoutWithCallType();
            }
        }
        else {
            initLayoutWithCallType();
        }

        // Translation is offered only when the other user's language differs from the app
        // language, and is then switched on by default.
        if (ArgoConstants.LANGUAGE_CODE.equals(otherLanguageCode)) {
            findViewById(R.id.translate_switch).setEnabled(false);
            isTranslateChecked = false;
        } else {
            findViewById(R.id.translate_switch).setEnabled(true);
            findViewById(R.id.translate_switch).setSelected(true);
            isTranslateChecked = true;
        }

        // An alpha of 102 out of 255 leaves the chat bubble backgrounds at 40 percent opacity.
        Drawable up = getResources().getDrawable(R.drawable.chat_black_64_up);
        up.setAlpha(102);
        findViewById(R.id.call_recv_chat_container).setBackground(up);

        Drawable down = getResources().getDrawable(R.drawable.chat_black_64_down);
        down.setAlpha(102);
        findViewById(R.id.call_send_chat_container).setBackground(down);
        // Created last; checkPermissionRationale and onDestroy rely on it existing.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setBackGroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Any denied permission shows its own toast. When all are granted the role layout starts;
     * otherwise checkPermissionRationale decides whether to end the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQUEST_PERMISSION) {
            boolean granted = true;
            // Scans every result so each denied permission shows its toast, rather than stopping
            // at the first.
            for(int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if(permissions[i].equals(Manifest.permission.CAMERA))
                        Utils.showSimpleToast(this, R.string.LN_CALL_AUTH_CAM);
                    else if(permissions[i].equals(Manifest.permission.RECORD_AUDIO))
                        Utils.showSimpleToast(this, R.string.LN_CALL_AUTH_MIC);
                    granted = false;
                }
            }

            if(granted) {
                initLayoutWithCallType();
            }
            else {
                // Checks both permissions, not just the denied ones.
                String[] checkPermission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                checkPermissionRationale(checkPermission);
            }
        }
    }

    /**
     * Ends the call at the first permission for which shouldShowRequestPermissionRationale is
     * false, shows that permission's toast once and stops scanning. Returns true when it ended the
     * call. When both still allow a rationale it returns false and nothing else happens.
     */
    private boolean checkPermissionRationale(String[] permissions) {
        boolean deny = false;
        for(String permission : permissions) {
            boolean granted = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if(!granted) {
                deny = true;
                if(permission.equals(Manifest.permission.CAMERA))
                    Utils.showSimpleToast(this, R.string.LN_CALL_AUTH_CAM);
                else if(permission.equals(Manifest.permission.RECORD_AUDIO))
                    Utils.showSimpleToast(this, R.string.LN_CALL_AUTH_MIC);

                // Loading is requested before STOP_CONNECT, keeping the same pair of messages that
                // other exits send.
                if(mLoadingDialog != null) {
                    mHandler.sendEmptyMessage(START_LOADING);
                }
                mHandler.sendEmptyMessage(STOP_CONNECT);
                break;
            }
        }

        return deny;
    }

    /**
     * Returns only the permissions still missing; an empty array means camera and microphone are
     * both granted.
     */
    private String[] checkPermission() {
        int result_camera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int result_rec_audio = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        ArrayList<String> permissionList = new ArrayList<>();
        if(result_camera == PackageManager.PERMISSION_DENIED)
            permissionList.add(Manifest.permission.CAMERA);
        if(result_rec_audio == PackageManager.PERMISSION_DENIED)
            permissionList.add(Manifest.permission.RECORD_AUDIO);

        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);

        return permissions;
    }

    /**
     * Shows the layout for the call role. A caller shows the dial screen and posts its connect
     * step; a receiver shows the camera preview, rings, and either waits for accept or connects
     * straight away.
     */
    private void initLayoutWithCallType() {
        // equals on callType throws if the type extra was missing, since callType is then null.
        if(callType.equals(CALLTYPE_CALLER)) {
            findViewById(R.id.remote_video_view).setVisibility(View.VISIBLE);
            findViewById(R.id.directcall_caller_container).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_directcall_cancel).setOnClickListener(new DirectCallClickDispatcher(this, 10));

            // The caller waits one second per NAT port before its connect step, for example 3
            // ports give 3000 ms and none gives no delay.
            int nPortSize = NatHelper.getInstance().getNatPortsSize();
            int delayTime = (nPortSize * 1000);
            CustomLog.i(TAG, "delayTime : " + delayTime + " , portSize : " + nPortSize );
            mHandler.postDelayed(new DirectCallActionRunnable(this, 8), delayTime);
        } else if(callType.equals(CALLTYPE_RECIEVER)) {
            //-- show viewLayout
            findViewById(R.id.directcall_reciever_container).setVisibility(View.VISIBLE);
            // The preview SurfaceView must be visible for its surface to be created, which is what
            // starts the camera.
            findViewById(R.id.camera_preview).setVisibility(View.VISIBLE);
            //-- open camera
            createCamera();

            // Reject and accept are wired only on the receiver layout.
            findViewById(R.id.btn_directcall_reject).setOnClickListener(new DirectCallClickDispatcher(this, 11));

            findViewById(R.id.btn_directcall_connect).setOnClickListener(v -> acceptCall());
            // The payment badge tells the receiver the call is paid.
            if (isPaidCall) {
                findViewById(R.id.directcall_reciever_payment_img).setVisibility(View.VISIBLE);
            }

            // Vibration starts only for the receiver and follows the ringer mode.
            mVibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            startViberate();

            // 전환 다이얼로그(또는 유료 통화 안내)에서 이미 수락한 통화는 바로 연결한다
            if (alreadyAccept) {
                // Posted rather than run inline, so it runs after this layout setup has finished.
                mHandler.post(new com.zendaza.argo.Activity.main.DirectCallListener(this, 0)::done);
            }
        }
    }

    /**
     * Vibrates only in normal or vibrate ringer mode, so silent mode rings without vibration.
     */
    private void startViberate()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();

        if (mode == AudioManager.RINGER_MODE_VIBRATE || mode == AudioManager.RINGER_MODE_NORMAL) {
            // Pattern: wait 0 ms, vibrate 1000 ms, pause 1000 ms. Repeat index 0 loops it until
            // mVibe.cancel in acceptCall or onDestroy.
            long[] pattern = { 0, 1000, 1000 };
            mVibe.vibrate(pattern, 0);
        }
    }

    /**
     * Moves the sent-chat bubble so it stays above whatever panel is open. With density 3 the base
     * margin is 60 px; for height 600 and a local view 480 px tall the margin becomes 60 + 600 -
     * 480 = 180 px, and height 0 resets it to 60.
     */
    private void changeSendChatHeight(int height) {
        CustomLog.d(TAG, "changeSendChatHeight " + height);
        final RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) findViewById(R.id.call_send_chat_container).getLayoutParams());
        // The margin is computed in dp through getDp, so it scales with screen density.
        final int margin = getDp(20);
        final int otherHeight = findViewById(R.id.local_video_view).getLayoutParams().height;

        // The change runs on the UI thread because callers include keyboard callbacks.
        runOnUiThread(() -> {
                    if (height == 0) {
                        layoutParams.bottomMargin = margin;
                    } else {
                        layoutParams.bottomMargin = margin + height - otherHeight;
                    }
                }
        );
    }

    /**
     * Starts WebRTC for either role: creates the signaling client, takes the shared
     * peer-connection client, configures and creates its factory, then connects to the room.
     */
    private void startConnect(boolean isCaller) {
        findViewById(R.id.camera_preview).setVisibility(View.GONE);
        appRtcClient = new WebSocketRTCClient(this, isCaller);
        // getInstance returns a shared client, so settings made here persist on it for later
        // calls.
        peerConnectionClient = PeerConnectionClient.getInstance();
        // On Wi-Fi the factory's network ignore mask is set to bit 2 before the factory is
        // created, so it applies to that factory; on other networks no options are set here.
        if(Utils.isWifiConnected(this)) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.networkIgnoreMask = 1 << 2;
            peerConnectionClient.setPeerConnectionFactoryOptions(options);
        }

        // This activity is passed as the event sink, which is why onIceConnected,
        // onLocalDescription and the other PeerConnectionEvents land here.
        peerConnectionClient.createPeerConnectionFactory(this, rootEglBase, peerConnectionParameters, this);

        // startCall needs appRtcClient, which was just created above.
        startCall();
    }

    /**
     * Bound to the main looper, so every message runs on the UI thread no matter which thread sent
     * it; timers and network callbacks therefore send STOP_CONNECT instead of calling disconnect.
     */
    private class CallHandler extends Handler {
        CallHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            switch(msg.what) {
                // All call endings arrive here; disconnect itself is guarded against running
                // twice.
                case STOP_CONNECT:
                    disconnect();
                    break;
                // Hides both chat bubbles together, three seconds after the last one shown.
                case HIDE_CHAT_LAYOUT:
                    findViewById(R.id.call_recv_chat_container).setVisibility(View.GONE);
                    findViewById(R.id.call_send_chat_container).setVisibility(View.GONE);
                    break;
                case WIZARD_ANIMATION_START:
                {
                    CustomLog.v(TAG, "WIZARD_ANIMATION_START");
                    String path = msg.obj.toString();
                    // arg1 0 means obj is a file path; any other value means obj is a
                    // WizardContents enum name.
                    boolean isResource = (msg.arg1 == 0) ? false : true;
                    showAnimation(path, isResource);
                    break;
                }
                // Stops and hides the current animation only if it is still visible, then
                // re-enables the gift button, which showGiftAnim disabled.
                case ANIMATION_STOP:
                    if(wizardDraweeView != null && wizardDraweeView.getVisibility() == View.VISIBLE)
                    {
                        CustomLog.v(TAG, "ANIMATION_STOP");
                        // A still image has no Animatable, so stop is skipped.
                        if(wizardDraweeView.getController().getAnimatable() != null)
                            wizardDraweeView.getController().getAnimatable().stop();
                        wizardDraweeView.setVisibility(View.GONE);
                    }

                    if(giftTabAdapter != null)
                    {
                        CustomLog.d(TAG, "ANIMATION_STOP giftButtonEnabled.");
                        giftTabAdapter.bBtnEnable = true;
                    }

                    break;
                // Played when the other user sends a like or a peer reaction passes
                // invokePeerReactionUi.
                case LIKE_ANIMATION_START:
                    showLike();
                    break;
            }
        }
    }
    /**
     * Created with the instance; onDestroy clears every pending message and runnable on it.
     */
    final Handler mHandler = new CallHandler();

    /**
     * Removes any pending stop first, so the previous animation's timer cannot hide this one
     * early.
     */
    private void showAnimation(String path, boolean isResource) {
        mHandler.removeMessages(ANIMATION_STOP);
        showWizard(path, isResource);
    }

    /**
     * Plays the like animation with its own loop count and hides it after the full run; a file
     * with 3 loops of 800 ms is hidden after 2400 ms. The animation container sits 50 dp above the
     * bottom.
     */
    private void showLike()
    {
        Uri uri = FrescoUtil.getFrescoUriFromResource(R.drawable.wizard_like);
        // Fresco reports the decoded animation through onFinalImageSet; that is the first moment
        // loop count and duration can be read.
        class LikeControllerListener extends BaseControllerListener<ImageInfo> {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                CustomLog.d(TAG, "showWizard onFinalImageSet");
                if (anim != null) {
                    try {
                        // Loop count and duration come from the animated image itself through
                        // FrescoAnimationHelper.
                        int repeatCount = FrescoAnimationHelper.getLoopCount(anim);

                        int duration = FrescoAnimationHelper.getLoopDurationMs(anim);

                        mHandler.sendEmptyMessageDelayed(ANIMATION_STOP, (repeatCount * duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(TAG, "ani e : " + e.toString());
                    }

                }
            }
        }
        BaseControllerListener controllerListener = new LikeControllerListener();

        // Margins are set on the parent container, not on the drawee view itself.
        int bottomMargin = Utils.getDp(50, getResources().getDisplayMetrics().density);
        RelativeLayout parent = (RelativeLayout)wizardDraweeView.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)parent.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        parent.setLayoutParams(params);
        // setOldController lets Fresco reuse the previous controller for this view.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(wizardDraweeView.getController())
                .setControllerListener(controllerListener)
                .build();

        // The new controller replaces the previous animation at once.
        wizardDraweeView.setController(controller);
        CustomLog.d(TAG, "showLike visible");
        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    /**
     * Plays a wizard animation from a bundled resource or a downloaded file, sliding it up from
     * the bottom and hiding it after exactly two loops. The container sits 100 dp below the top.
     */
    private void showWizard(String path, boolean isResource)
    {
        Uri uri;
        // For resources, path is a WizardContents name, and valueOf throws if the name is unknown;
        // onShowIcon only passes names taken from values().
        if(isResource) {
            WizardContentData.WizardContents content = WizardContentData.WizardContents.valueOf(path);
            int resourceId = content.getDrawableId();
            uri = FrescoUtil.getFrescoUriFromResource(resourceId);
        }
        else
            uri = FrescoUtil.getFrescoUriFromFile(path);

        CustomLog.d(TAG, "showWizard : " + path + " , " + uri.getPath());
        // Loops are fixed at 2 whatever the file says, and the stop is scheduled for twice the
        // loop duration; a 1200 ms loop is hidden after 2400 ms.
        class WizardControllerListener extends BaseControllerListener<ImageInfo> {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                CustomLog.d(TAG, "showWizard onFinalImageSet");
                if (anim != null) {
                    try {
                        // Loop count is set before start so the run uses it.
                        FrescoAnimationHelper.setLoopCount(anim, 2);

                        int duration = FrescoAnimationHelper.getLoopDurationMs(anim);
                        CustomLog.d(TAG, "webp duration : mDurationMs , " + duration);

                        // The slide-in runs on the view while the animated image plays inside it.
                        Animation animation = AnimationUtils.loadAnimation(DirectCallActivity.this, R.anim.anim_slide_down_to_up);
                        wizardDraweeView.startAnimation(animation);
                        anim.start();

                        mHandler.sendEmptyMessageDelayed(ANIMATION_STOP, (2 * duration) );
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(TAG, "ani e : " + e.toString());
                    }

                }
            }

            @Override
            public void onRelease(String id) {
                super.onRelease(id);
                CustomLog.d(TAG, "showWizard onRelease");
            }
        }
        BaseControllerListener controllerListener = new WizardControllerListener();

        // The top margin replaces any bottom margin left by showLike or showGiftAnim.
        int topMargin = Utils.getDp(100, getResources().getDisplayMetrics().density);
        RelativeLayout parent = (RelativeLayout)wizardDraweeView.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)parent.getLayoutParams();
        params.setMargins(0, topMargin, 0, 0);
        parent.setLayoutParams(params);

        // Same controller setup as showLike, with the wizard listener.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(wizardDraweeView.getController())
                .setControllerListener(controllerListener)
                .build();

        wizardDraweeView.setController(controller);
        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the gift animation for a gift code, sized to 300 dp wide, and disables gift sending
     * until ANIMATION_STOP. An unknown code returns before anything changes.
     */
    private void showGiftAnim(String content)
    {
        // fromCode returns null for unknown gift codes, which ends this method.
        GiftContentData.GiftContentAnim contentAnim = GiftContentData.GiftContentAnim.fromCode(content);
        if (contentAnim == null) {
            return;
        }
        // Done only after the code is known to be valid, so an unknown gift leaves a running
        // animation and its timer alone.
        mHandler.removeMessages(ANIMATION_STOP);
        int resourceId = contentAnim.getDrawableId();
        Uri uri = FrescoUtil.getFrescoUriFromResource(resourceId);

        CustomLog.d(TAG + hashCode(), "showGiftAnim : " + content + " , " + uri.getPath());

        class GiftControllerListener extends BaseControllerListener<ImageInfo> {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                CustomLog.d(TAG + DirectCallActivity.this.hashCode(), "showGiftAnim onFinalImageSet");
                if (anim != null) {
                    try {
                        // Two loops, as in showWizard; the stop is scheduled for twice one loop's
                        // duration.
                        FrescoAnimationHelper.setLoopCount(anim, 2);

                        int duration = FrescoAnimationHelper.getLoopDurationMs(anim);
                        CustomLog.d(TAG + DirectCallActivity.this.hashCode(), "webp duration : mDurationMs , " + duration);

                        Animation animation = AnimationUtils.loadAnimation(DirectCallActivity.this, R.anim.anim_slide_down_to_up);
                        wizardDraweeView.startAnimation(animation);
                        anim.start();

                        mHandler.sendEmptyMessageDelayed(ANIMATION_STOP, (2 * duration) );
                        // Sending is disabled only once the animation actually starts playing.
                        if(giftTabAdapter != null)
                        {
                            giftTabAdapter.bBtnEnable = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLog.d(TAG + DirectCallActivity.this.hashCode(), "ani e : " + e.toString());
                    }

                }
            }

            @Override
            public void onRelease(String id) {
                super.onRelease(id);
                CustomLog.d(TAG + DirectCallActivity.this.hashCode(), "showGiftAnim onRelease");
            }
        }
        BaseControllerListener controllerListener = new GiftControllerListener();

        // Gift animations sit 100 dp above the bottom.
        int bottomMargin = Utils.getDp(100, getResources().getDisplayMetrics().density);
        RelativeLayout parent = (RelativeLayout)wizardDraweeView.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)parent.getLayoutParams();
        params.setMargins(0, 0, 0 , bottomMargin);
        parent.setLayoutParams(params);

        // A separate drawable is loaded only to read its intrinsic size. With a 600 x 400 drawable
        // and density 3, width is 900 px and height 400 * (900 / 600) = 600 px, keeping the aspect
        // ratio.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), contentAnim.getSizerId(), null);
        if(drawable != null) {
            float w = (float) drawable.getIntrinsicWidth();
            float h = (float) drawable.getIntrinsicHeight();
            int width = Utils.getDp(300, getResources().getDisplayMetrics().density);
            int height = (int)(h * ((float)width / w));
            CustomLog.d(TAG + hashCode(), "Image Width: " + width);
            CustomLog.d(TAG + hashCode(), "Image Height: " + height);
            ViewGroup.LayoutParams layoutParams = wizardDraweeView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            wizardDraweeView.setLayoutParams(layoutParams);
        }

        // Same controller setup as the other animations, with the gift listener.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(wizardDraweeView.getController())
                .setControllerListener(controllerListener)
                .build();

        wizardDraweeView.setController(controller);
        wizardDraweeView.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard observer is detached before close so no callback arrives afterwards; the
     * provider is not recreated in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider.close();
            keyboardHeightProvider = null;
        }
    }

    /**
     * Only a return after a home-key exit restarts the local video source; an ordinary resume
     * changes nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isHomeKeyPressed)
        {
            activityRunning = true;
            if(this.peerConnectionClient != null)
                this.peerConnectionClient.startVideoSource();
        }
    }

    /**
     * Releases everything that can outlive the screen: keyboard provider, pending handler work,
     * bitmap, vibration, bridge listener, payment timer, camera thread, receiver and phone
     * listener.
     */
    @Override
    public void onDestroy() {
        CustomLog.e(TAG, "onDestroy , " + roomId);

        if(keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
            keyboardHeightProvider = null;
        }
        // Passing null removes every pending message and runnable, so delayed connect steps, stops
        // and STOP_CONNECT cannot run after destroy.
        mHandler.removeCallbacksAndMessages(null);

        if(profileBitmap != null)
            profileBitmap.recycle();

        if(mVibe != null)
            mVibe.cancel();

        // Pairs with the addDirectListener in initComponent.
        DirectCallBridgeManger.removeDirectListener();
        if (mPaymentTimer != null) {
            mPaymentTimer.cancel();
            mPaymentTimer = null;
        }
        // shutdown rejects new camera tasks; startPreview checks isShutdown before submitting.
        mCameraExecutor.shutdown();

        // Pairs with registerReceiver in initBroadCastReciver; unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(mBroadCastReceiver);
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        // Dismissed here so the dialog does not outlive its window.
        if(mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        setResult(2002);
        // Recorded just before super.onDestroy, so it marks the end of this instance's cleanup.
        sLastDestroyAtMs = SystemClock.elapsedRealtime();
        super.onDestroy();
    }

    /**
     * Records the finish time for every path that finishes this activity.
     */
    @Override
    public void finish() {
        sLastFinishAtMs = SystemClock.elapsedRealtime();
        super.finish();
    }

    /**
     * Converts dp to px and truncates; 20 dp at density 2.625 is 52.5, returned as 52.
     */
    @Override
    protected int getDp(int px) {
        return (int)(px * getResources().getDisplayMetrics().density);
    }

    /**
     * Turns the local view into a 120 x 160 dp picture-in-picture with a white border, then
     * applies the saved filter now that the peer connection exists. The margins are 10 raw pixels,
     * not dp.
     */
    private void updateVideoView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localRender.getLayoutParams();
        params.width = getDp(120);
        params.height = getDp(160);
        params.setMargins(10, 10, 10, 10);
        localRender.setLayoutParams(params);
        localRender.setBackgroundResource(R.drawable.border_white);

        // Both views re-layout so the new size and the swapped feeds show at once.
        localRender.requestLayout();
        remoteRender.requestLayout();

        setLastFilter();
    }

    /**
     * Starts the audio manager, connects to the signaling room and arms the 30-second connect
     * timeout. Returns without doing anything if startConnect did not create the signaling client.
     */
    private void startCall() {
        CustomLog.e(TAG, "startCall");
        if(appRtcClient == null) {
            CustomLog.e(TAG, "AppRTC client is not allocated for a call.");
            return;
        }

        // The audio manager is started before the room connection, so audio routing is set before
        // media flows.
        audioManager = AppRTCAudioManager.create(this);
        CustomLog.d(TAG, "Initializing the audio manager...");
        audioManager.start(new CallbackAdapter(0));

        // Base for the delay values logged in onLocalDescription and onIceConnected.
        callStartedTimeMs = System.currentTimeMillis();

        appRtcClient.connectToRoom();

        // Cancel the call if it is not connected in time
        mTimer = new Timer();
        // If the call does not connect within CALL_WAIT_TIME, CallTimeoutTask runs; callConnected
        // and disconnect cancel it.
        mTimer.schedule(new CallTimeoutTask(this), CALL_WAIT_TIME);
    }

    /**
     * Reveals the in-call controls; chat, wizard, gift and sticker buttons appear only when the
     * data channel is enabled. Exceptions are caught and only printed.
     */
    private void showUI() {
        CustomLog.e(TAG, hashCode() + " , showUI");
        try {
            findViewById(R.id.remote_video_view).setVisibility(View.VISIBLE);
            findViewById(R.id.local_video_view).setVisibility(View.VISIBLE);
            findViewById(R.id.speaker_mute_switch).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_disconnect).setVisibility(View.VISIBLE);

            findViewById(R.id.report_btn).setVisibility(View.VISIBLE);
            // Without a data channel those buttons stay hidden because the features they open need
            // it.
            if(dataChannelEnabled) {
                findViewById(R.id.btn_chat).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_wizard).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_gift).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_sticker).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Hides every call view and panel at teardown, resets the send-bubble margin and re-enables
     * gift sending. Exceptions are caught and only printed.
     */
    private void hideUI() {
        try {
            findViewById(R.id.remote_video_view).setVisibility(View.GONE);
            findViewById(R.id.local_video_view).setVisibility(View.GONE);
            findViewById(R.id.speaker_mute_switch).setVisibility(View.GONE);
            findViewById(R.id.btn_disconnect).setVisibility(View.GONE);

            findViewById(R.id.report_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_chat).setVisibility(View.GONE);
            findViewById(R.id.btn_wizard).setVisibility(View.GONE);
            findViewById(R.id.btn_gift).setVisibility(View.GONE);
            findViewById(R.id.btn_sticker).setVisibility(View.GONE);

            findViewById(R.id.directcall_caller_container).setVisibility(View.GONE);
            findViewById(R.id.directcall_reciever_container).setVisibility(View.GONE);
            findViewById(R.id.connecting_text).setVisibility(View.GONE);
            findViewById(R.id.chatting_list_container).setVisibility(View.GONE);
            findViewById(R.id.call_recv_chat_container).setVisibility(View.GONE);
            findViewById(R.id.call_send_chat_container).setVisibility(View.GONE);
            findViewById(R.id.call_chat_text_container).setVisibility(View.GONE);
            findViewById(R.id.call_content_view).setVisibility(View.GONE);
            findViewById(R.id.user_profile_container).setVisibility(View.GONE);
            findViewById(R.id.include_wizard_view).setVisibility(View.GONE);

            // Resets the margin so a next call does not inherit a raised bubble.
            changeSendChatHeight(0);
            if(giftTabAdapter != null) {
                CustomLog.d(TAG, "hideUI giftButtonEnabled.");
                giftTabAdapter.bBtnEnable = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Switches to the connected state: cancels the timeout, shows controls, moves the local camera
     * into the small view, starts keyboard tracking, stores the start time for the duration, then
     * sets up video and payment unless the connection is already closed or in error.
     */
    private void callConnected() {
        isConnected = true;
        isCancel = true;
        // Non-null here because the call can only connect after startCall armed it.
        mTimer.cancel();
        showUI();
        // Before connect the local camera fills the screen; from here the remote video fills it
        // and the local camera moves to the small view.
        setSwappedFeeds(false);
        findViewById(R.id.directcall_reciever_container).setVisibility(View.GONE);
        findViewById(R.id.directcall_caller_container).setVisibility(View.GONE);
        findViewById(R.id.connecting_text).setVisibility(View.GONE);

        // Created only now, because the chat box it positions is usable only during a call.
        keyboardHeightProvider = new KeyboardHeightProvider(this);
        keyboardHeightProvider.setKeyboardHeightObserver(this);
        keyboardHeightProvider.start();

        // DataCash keeps this start time for disconnect to compute the call duration.
        DataCash.getInstance().put(getString(R.string.pref_direct_call_start_time), System.currentTimeMillis());
        // Display call states
        CustomLog.i(TAG, "Call connected: delay=" + (System.currentTimeMillis() - callStartedTimeMs) + "ms");
        // A connection that closed or failed before this point gets no renderer or payment setup.
        if (peerConnectionClient == null || isError) {
            CustomLog.w(TAG, "Call is connected in closed or error state");
            return;
        }

        // Resizes the local view and applies the saved filter.
        updateVideoView();
        // Enable statistics callback.
        peerConnectionClient.enableStatsEvents( true, STAT_CALLBACK_PERIOD );

        // 발신: 통화 요금(P005 또는 호스트 요금)은 연결될 때 내고, 호스트 요금은 그 뒤 1분마다 낸다
        if (CALLTYPE_CALLER.equals(callType)) {
            // Only the caller pays. doPayment itself returns when there is no tokenId; for a paid
            // call a DirectCallListener is passed, which runs only after a successful charge.
            doPayment(isPaidCall ? new com.zendaza.argo.Activity.main.DirectCallListener(this, 4) : null);
        }
    }

    /**
     * Translates first only when the two languages differ and the switch is on; otherwise sends
     * the text untranslated if it is not blank. The translated path checks for blank text in
     * sendTranslatedMessage instead.
     */
    private void checkTranslate(String userInputMessage) {
        CustomLog.d(TAG, "checkTranslate " + userInputMessage);
        String myLanguageCode = ArgoConstants.MY_USER_INFO.getLanguageCode();
        String friendLanguageCode = userInfo.getLanguageCode();

        // Uses the other user's stored language from userInfo, not otherLanguageCode.
        if(!myLanguageCode.equals(friendLanguageCode) && isTranslateChecked) {
            translateMessage(userInputMessage, friendLanguageCode);
        }
        else {
            // Whitespace-only input is dropped without sending.
            if (!userInputMessage.trim().equals("")) {
                peerConnectionClient.sendChat(userInputMessage, "");
                showSenderChatLayout(userInputMessage, "");
            }
        }
    }

    /**
     * Translation is asynchronous; ChatTranslationCallback reports back, and the send happens
     * later through sendTranslatedMessage.
     */
    private void translateMessage(final String userInputMessage, String friendLanguageCode) {
        String myLanguageCode = ArgoConstants.MY_USER_INFO.getLanguageCode();
        GoogleTranslator.translate(this, userInputMessage, myLanguageCode, friendLanguageCode, new ChatTranslationCallback(this, userInputMessage));
    }

    /**
     * Sends the original and its translation, and shows the sent bubble. A null translation is
     * sent as empty text, so only the original shows; nothing is sent after disconnect has nulled
     * the peer connection.
     */
    private void sendTranslatedMessage(String userInputMessage, String translatedMessage) {
        CustomLog.d(TAG, "Translate CALL : " + translatedMessage);
        if (!userInputMessage.trim().equals("") && peerConnectionClient != null) {
            String translated = translatedMessage != null ? translatedMessage : "";
            peerConnectionClient.sendChat(userInputMessage, translated);
            showSenderChatLayout(userInputMessage, translated);
        }
    }

    /**
     * Leaves this call for a new one: sends a reject for the current room in the other user's
     * language, sets result 2001 and ends the call through STOP_CONNECT.
     */
    void changeCall() {
        Resources mainResource = Utils.getLocalizedResources(this, Utils.safeLocale(otherLanguageCode));
        String msg = mainResource.getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL);
        sendDirectCallMessage(ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REJECT.ordinal(), roomId, msg);

        setResult(2001);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }

    /**
     * Ends the call once: hides UI and shows progress, writes the call history when connected,
     * then releases the signaling client, renderers, audio, EGL, payment timer and peer
     * connection. A second call only cancels mTimer again.
     */
    private void disconnect() {
        CustomLog.e(TAG, "disconnect");
        // The timeout timer is cancelled on every call, even a repeated one.
        if(mTimer != null)
            mTimer.cancel();
        // The flag is set before any teardown step, so callbacks that arrive during teardown see
        // the call as ending.
        if(!isDisconnecting) {
            isDisconnecting = true;
            hideUI();
            findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
            // History is written only for calls that actually connected and whose start time was
            // stored.
            if(isConnected && DataCash.getInstance().isDataInserted(getString(R.string.pref_direct_call_start_time))) {
                long startTime = (Long)DataCash.getInstance().get(getString(R.string.pref_direct_call_start_time));
                long duration = System.currentTimeMillis() - startTime;
                // Splits the duration into h:m:s. For 3,725,000 ms: hour 1, leaving 125,000 ms;
                // min 2, leaving 5,000 ms; sec 5, giving "01:02:05".
                int hour = (int)duration / (1000 * 60 * 60);
                duration = duration - (hour * (1000 * 60 * 60));
                int min = (int)duration / (1000 * 60);
                duration = duration - (min * (1000 * 60));
                int sec = (int)duration / (1000);
                String during = String.format("%02d:%02d:%02d", hour, min, sec);
                CustomLog.e(TAG, "duringTime : " + during + " , " + duration);

                // The timestamp uses this format, with milliseconds, for both the history row and
                // the last-chat entry.
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String strDate = sdf.format(date);

                // Chat type 17, the same value written to the call history below.
                ChatContent data = new ChatContent(false, 17, during, strDate);
                // The last argument records direction: false for outgoing, true for incoming; the
                // chat entry is marked received for the receiver.
                if(callType.equals(CALLTYPE_CALLER)) {
                    DBHelper.getInstance().insertDirectCallHistory(otherUserCallNumber, roomId, 17, strDate, during, false);
                }
                else if(callType.equals(CALLTYPE_RECIEVER)) {
                    data.setRecved(true);
                    DBHelper.getInstance().insertDirectCallHistory(otherUserCallNumber, roomId, 17, strDate, during, true);
                }

                // Inserts the last-chat row if none exists for this user, otherwise updates it.
                if(DBHelper.getInstance().isInserted("LastChatHistory", otherUserCallNumber) == DBHelper.NO_DATA) {
                    DBHelper.getInstance().insertLastChat(otherUserCallNumber, data);
                }
                else {
                    DBHelper.getInstance().updateLastChat(otherUserCallNumber, data);
                }

                // Asks MainActivity's fragment 12 to refresh this user's entry, when MainActivity
                // exists.
                MainActivity main = MainActivity.getThis();
                HashMap<String, Object> map = new HashMap<>();
                map.put("userCallNumber", otherUserCallNumber);
                if(main != null)
                {
                    main.sendMessageToFragment(12, FragmentMessage.REFRESH, map);
                }
            }

            // Leaving the room first stops new signaling messages before the media objects go
            // away.
            activityRunning = false;
            if (appRtcClient != null) {
                appRtcClient.disconnectFromRoom();
                appRtcClient = null;
            }

            // Renderers are released and nulled; later code null-checks them.
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }

            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }

            // An exception while stopping audio is only printed, so the remaining teardown still
            // runs.
            if (audioManager != null) {
                try {
                    audioManager.stop();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                audioManager = null;
            }

            // The EGL base is released only when it has a surface.
            if (rootEglBase != null && rootEglBase.hasSurface() == true) {
                rootEglBase.release();
            }
            // Stops further charges for this call.
            if (mPaymentTimer != null) {
                mPaymentTimer.cancel();
                mPaymentTimer = null;
            }
            // With a peer connection, teardown continues after close through its callbacks, such
            // as onPeerConnectionClosed.
            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
            else {
                // Without a peer connection there is no close callback, so the action for that
                // case is posted directly.
                mHandler.post(new DirectCallActionRunnable(this, 4));
            }
        }
    }

    /**
     * Sends a call-control message of the given subtype to the other user over XMPP; subtypes are
     * passed as enum ordinals.
     */
    void sendDirectCallMessage(int subType, String roomId, String msg) {
        ChatXMPP.getInstance().sendDirectCallMsg(otherUserCallNumber, subType, roomId, msg);
    }

    /**
     * Prepares video before any connection: the remote proxy sink, a camera capturer, a shared EGL
     * context and both renderers. Feeds start swapped so the local camera fills the screen, then
     * the connection parameters are built.
     */
    private void initRTCComponnet() {
        // Added once; this list object is passed to createPeerConnection.
        remoteRenderers.add(remoteProxyRenderer);
        // Created before the renderers, using the Camera1 API and preferring the front camera.
        videoCapturer = createVideoCapturer();

        // Both renderers share this EGL context, which the peer connection also receives.
        rootEglBase = EglBase.create();

        localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        // The first-frame listeners are how LocalFirstFrameEvents and RemoteFirstFrameEvents learn
        // that video started.
        localRender.init(rootEglBase.getEglBaseContext(), new LocalFirstFrameEvents(this));
        localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localRender.setMirror(true);
        // Draws the local surface above the full-screen remote surface so the picture-in-picture
        // is visible.
        localRender.setZOrderMediaOverlay(true);
        localRender.setEnableHardwareScaler(true);

        remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
        remoteRender.init(rootEglBase.getEglBaseContext(), new RemoteFirstFrameEvents(this));
        // The remote view fills and crops, while the local view fits.
        remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        remoteRender.setMirror(false);

        // Starts with the local camera in the full-screen view; callConnected swaps back.
        setSwappedFeeds(true);

        // Read from resource defaults once per activity.
        peerConnectionParameters = makePeerConnectionParams();
    }

    /**
     * The error text is only logged; the call then ends through the usual loading and STOP_CONNECT
     * pair.
     */
    private void disconnectWithErrorMessage(final String errorMessage) {
        CustomLog.e(TAG, "disconnectWithErrorMessage : " + errorMessage);
        mHandler.sendEmptyMessage(START_LOADING);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }

    /**
     * Hops to the UI thread, where reportErrorOnUi ends the call only once.
     */
    private void reportError(final String errorMessage) {
        CustomLog.e(TAG, "reportError");
        runOnUiThread(new DirectCallStringRunnable(this, errorMessage, 0));
    }

    /**
     * The isError latch turns many error callbacks into a single disconnect.
     */
    private void reportErrorOnUi(final String errorMessage) {
        if (!isError) {
            isError = true;
            disconnectWithErrorMessage(errorMessage);
        }
    }

    //--- Create CameraCapture
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        // Tries front cameras first, then any other camera, returning the first capturer that is
        // created; returns null when none can be created.
        final String[] deviceName = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        // A front camera that fails to create is skipped, and the next one is tried.
        for (String device : deviceName) {
            if (enumerator.isFrontFacing(device)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(device, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        // Second pass over the same names, taking only non-front cameras.
        for (String device : deviceName) {
            if (!enumerator.isFrontFacing(device)) {
                Logging.d(TAG, "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(device, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // With no usable camera the call proceeds without local video.
        return null;
    }

    /**
     * Always false, so capture always uses the Camera1 enumerator.
     */
    private boolean useCamera2() {
        return false;
    }

    /**
     * Chooses the enumerator by useCamera2 and returns its capturer, or null when no camera could
     * be created.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer;

        if (useCamera2()) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            // true asks Camera1Enumerator to capture to a texture.
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }

        if (videoCapturer == null) {
            return null;
        }

        return videoCapturer;
    }

    /**
     * Routes each feed to a view: when swapped, the local camera goes to the full-screen view and
     * the remote feed to the small view. The local camera is mirrored in whichever view shows it.
     * Does nothing once disconnect has nulled the renderers, and the flag keeps its old value.
     */
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        Logging.d( TAG, "setSwappedFeeds: " + isSwappedFeeds );
        if ( remoteRender != null && localRender != null ) {
            this.isSwappedFeeds = isSwappedFeeds;
            // Only the proxy targets change; the peer connection keeps its sinks.
            localProxyRenderer.setTarget( isSwappedFeeds ? remoteRender : localRender );
            remoteProxyRenderer.setTarget( isSwappedFeeds ? localRender : remoteRender );
            // With isSwappedFeeds true, remoteRender shows the local camera and is mirrored, while
            // localRender is not.
            remoteRender.setMirror( isSwappedFeeds );
            localRender.setMirror( !isSwappedFeeds );
        }
    }

    /**
     * Only attaches the surface callback; the camera opens when the surface is created.
     */
    private void createCamera() {
        mCameraView = (SurfaceView)findViewById(R.id.camera_preview);
        mCameraHolder = mCameraView.getHolder();
        // Removed again in releaseCamera.
        mCameraHolder.addCallback(cameraHolderCallback);
    }

    private class CameraHolderCallback implements SurfaceHolder.Callback {
        /**
         * Creating the surface starts the preview; destroying it releases the camera.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CustomLog.w(TAG, DirectCallActivity.this.hashCode() + "surfaceDestroyed");
            // Releases the camera when the surface goes away, for example when the preview is
            // hidden on accept.
            releaseCamera();
        }
    }
    /**
     * Kept in a field so releaseCamera can remove the same instance.
     */
    private final SurfaceHolder.Callback cameraHolderCallback = new CameraHolderCallback();

    /**
     * Opens the front camera on the camera thread, since Camera.open can block. Returns when the
     * holder is gone or the executor is shut down.
     */
    private void startPreview() {
        CustomLog.w(TAG, hashCode() + "PREVIEW startPreView");
        // 1. Camera Open (카메라 스레드에서 연다)
        if (mCameraHolder == null || mCameraExecutor.isShutdown())
            return;
        // The result comes back on the UI thread through invokePreviewCameraOpened or
        // invokePreviewCameraOpenFailed.
        mCameraExecutor.execute(new CameraPreviewRunnable(this, Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraHolder, 3));
    }

    /**
     * Runs on mCameraExecutor. A successful open hands the camera to the UI thread; any exception
     * is printed and reported back to the UI thread as a failure for this facing.
     */
    private void openPreviewOnCameraThread(int facing, SurfaceHolder holder) {
        try {
            // Camera.open throws when the camera is busy or unavailable, which leads to the catch
            // below.
            Camera camera = Camera.open(facing);
            runOnUiThread(new CameraPreviewRunnable(this, facing, camera, 2));
        }
        catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new ActivityIndexRunnable(this, facing, 1));
        }
    }

    /**
     * UI-thread half of the preview start: sets the best preview size, portrait orientation and
     * surface, then starts preview. Any failure releases the camera and schedules a retry.
     */
    private void onPreviewCameraOpened(int facing, Camera camera) {
        // Stored first, so releaseCamera can free it even if the preview is abandoned.
        mCamera = camera;
        // 미리보기 화면이 이미 사라졌으면 카메라를 바로 놓는다
        if (mCameraHolder == null || isFinishing()) {
            // The preview was closed while the camera was opening, so the camera is freed straight
            // away.
            releaseCamera();
            return;
        }
        try {
            Camera.Parameters param = mCamera.getParameters();
            // Some devices return null here; the preview then keeps its default size.
            List<Camera.Size> sizes = param.getSupportedPreviewSizes();
            if(sizes != null) {
                // The size is chosen to match the current size of the preview view.
                Camera.Size optimalSize = Utils.getCameraOptimalPreviewSize(sizes, mCameraView.getWidth(), mCameraView.getHeight());
                if (optimalSize != null) {
                    param = mCamera.getParameters();
                    param.setPreviewSize(optimalSize.width, optimalSize.height);
                    mCamera.setParameters(param);
                }
            }
            // Rotates the preview a fixed 90 degrees to suit the portrait layout.
            mCamera.setDisplayOrientation(90);
            // The surface must be attached before startPreview.
            mCamera.setPreviewDisplay(mCameraHolder);
            mCamera.startPreview();
        }
        catch (Exception e) {
            // Release runs before scheduling the retry, so the retry starts with no camera held.
            e.printStackTrace();
            releaseCamera();
            onPreviewCameraOpenFailed(facing);
        }
    }

    // retry after one second
    private void onPreviewCameraOpenFailed(int facing) {
        // Schedules the retry after 1000 ms through the handler.
        CustomLog.e(TAG, hashCode() + "카메라 생성 에러, 1초 후에 재실행");
        mHandler.postDelayed(new DirectCallActionRunnable(this, 3), 1000);
    }

    private Bitmap captureScreen(SurfaceViewRenderer.FrameInfo frameInfo)
    {
        Bitmap bitmap = null;
        
        // Video Decoding Error Case 
        try {
            CustomLog.v("FACE_DETECT", "start screen capture " + frameInfo.width + " , " + frameInfo.height + " , " + frameInfo.rgbaBuffer.remaining() );
            int width = frameInfo.width;
            int height = frameInfo.height;
            frameInfo.rgbaBuffer.duplicate().limit(width * height * 4);
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(frameInfo.rgbaBuffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            
        } catch(Exception e) {
            e.printStackTrace();
            CustomLog.e("SurfaceViewRenderer", "wait error, " + e.toString());
        }
        return bitmap;
    }
    /**
     * Frees the preview camera and detaches from its surface; safe to call repeatedly, since both
     * parts check for null.
     */
    void releaseCamera() {
        CustomLog.w(TAG, "releaseCamera");
        if (mCamera != null) {
            mCamera.stopPreview();
            // Callbacks are cleared before release so none fire on a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.setErrorCallback(null);
            mCamera.release();
            mCamera = null;
        }

        // Detaching the callback stops later surface events from reopening the camera.
        if(mCameraHolder != null) {
            mCameraHolder.removeCallback(this.cameraHolderCallback);
            mCameraView = null;
            mCameraHolder = null;
        }
    }

    //--- SignalingEvent
    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        // Creates the peer connection once the room is joined. The initiator sends an offer;
        // otherwise an offer that came with the room parameters is applied and answered, and then
        // the ICE candidates that came with it are added.
        CustomLog.v(TAG, "onConnectedToRoomInternal");
        signalingParameters = params;
        // Uses the proxy sinks, so setSwappedFeeds can reroute video later.
        peerConnectionClient.createPeerConnection(this.rootEglBase, localProxyRenderer, remoteRenderers, videoCapturer, signalingParameters);

        // initiator comes from the signaling server and decides offer versus answer.
        if (signalingParameters.initiator) {
            peerConnectionClient.createOffer();
        } else {
            // The remote offer is set before the answer is created, as WebRTC requires.
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                peerConnectionClient.createAnswer();
            }
            // Candidates are added after the remote description, because they apply to it.
            if (params.iceCandidates != null) {
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    // --- implement AppRTCClient.SignalingEvents method
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        // Signaling callbacks come from the signaling client's thread, so each is posted to the UI
        // thread before it touches the peer connection.
        runOnUiThread(new ActivityEventRunnable(4, this, params));
    }
    /**
     * Applied on the UI thread through onRemoteDescriptionOnUi.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        runOnUiThread(new ActivityEventRunnable(5, this, sdp));
    }
    /**
     * A candidate from the other side is added to the local peer connection on the UI thread.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new CandidateRunnable(this, candidate, 1));
    }
    /**
     * Removals from the other side are applied on the UI thread.
     */
    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new CandidatesRunnable(this, candidates, 0));
    }

    /**
     * A locally gathered candidate is sent to the other side over signaling.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new CandidateRunnable(this, candidate, 0));
    }

    /**
     * Local candidate removals are sent over signaling.
     */
    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new CandidatesRunnable(this, candidates, 1));
    }

    /**
     * Losing the signaling channel ends the call.
     */
    @Override
    public void onChannelClose() {
        CustomLog.e(TAG, "onChannelClose");
        mHandler.sendEmptyMessage(START_LOADING);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }
    /**
     * Signaling errors end the call once, through reportError.
     */
    @Override
    public void onChannelError(final String description) {
        reportError(description);
    }
    /**
     * An invalid room ends the call the same way as a closed channel.
     */
    @Override
    public void invalideRoom() {
        CustomLog.e(TAG, "invalideRoom");
        mHandler.sendEmptyMessage(START_LOADING);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }
    /**
     * The server has assigned the room. Its id replaces roomId, and the caller, unless the user is
     * cut out, sends the call request with a free flag of 0 for a paid call and 1 for a free one.
     */
    @Override
    public void onDirectRoomCallback(String roomID, String offerID, String answerID) {
        CustomLog.e(TAG, "onDirectRoomCallback. roomID:" + roomID + ", offerID:" + offerID + ", answerID:" + answerID);
        // Every later cancel, reject and history write uses this new room id.
        roomId = roomID;
        // The request text uses the other user's language and my user name.
        String format = Utils.getLocalizedResources(this, Utils.safeLocale(otherLanguageCode)).getString(R.string.LN_CALL_RECV_CALL);
        String msg = String.format(format, ArgoConstants.MY_USER_INFO.getUserName());
        // The receiver never sends a request here; equals on callType assumes the type extra was
        // present.
        if (callType.equals(CALLTYPE_CALLER) && !isBeCutout) {
            // free 0: 호스트 요금 통화 (수신 측 호스트에게 유료 통화 안내가 뜬다)
            ChatXMPP.getInstance().sendDirectCallMsg(otherUserCallNumber, ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REQUEST.ordinal(), roomID, msg, isPaidCall ? 0 : 1);
        }
    }

    /**
     * Sends the created SDP as an offer or an answer depending on the initiator flag, then applies
     * the bitrate cap when one is set. Skipped when teardown has already nulled the signaling
     * client.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        // The delay is computed on the callback thread, before the hop.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(() -> {
            if (appRtcClient != null) {
                CustomLog.e(TAG, "Sending " + sdp.type + ", delay=" + delta + "ms");
                // signalingParameters was set in onConnectedToRoomInternal, which runs before any
                // local description exists.
                if (signalingParameters.initiator) {
                    appRtcClient.sendOfferSdp(sdp);
                } else {
                    appRtcClient.sendAnswerSdp(sdp);
                }
                // A cap of 0 or less leaves the bitrate unlimited.
                if (peerConnectionParameters.videoMaxBitrate > 0) {
                    CustomLog.d(TAG,  "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                    peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
                }
            }
        });
    }

    /**
     * Computes the connect delay, then moves to the UI thread to mark the call connected.
     */
    @Override
    public void onIceConnected() {
        // Measured from startCall, so it includes room join and ICE.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new LongValueRunnable(this, delta, 0));
    }

    /**
     * Sets the ICE flag and switches to the connected state.
     */
    private void onIceConnectedOnUi(final long delta) {
        CustomLog.e(TAG, "ICE connected, delay=" + delta + "ms");
        iceConnected = true;
        callConnected();
    }

    /**
     * Any ICE disconnect ends the call immediately, with no wait for the connection to recover.
     */
    @Override
    public void onIceDisconnected() {
        CustomLog.e(TAG, "ICE disconnected");
        iceConnected = false;
        mHandler.sendEmptyMessage(START_LOADING);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }

    private void onAudioManagerChangedState() {
        CustomLog.e(TAG, "onAudioManagerChangedState");
    }
    /**
     * Only logs the selected and available audio devices.
     */
    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        CustomLog.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + device);
    }

    /**
     * Continues teardown after the peer connection has closed, through a posted action.
     */
    @Override
    public void onPeerConnectionClosed() {
        mHandler.post(new DirectCallActionRunnable(this, 5));
    }

    /**
     * The socket-error flag is ignored; every peer error ends the call once.
     */
    @Override
    public void onPeerConnectionError(final String description, boolean isSocketError) {
        reportError(description);
    }

    @Override
    public void onPeerConnectionCreated() {

    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
    }

    /**
     * Tells the user the other side does not support a feature; the button only dismisses.
     */
    public void dataChannelNotAvailable()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setCancelable(true);
        // Dialog clicks go through DialogButtonListener with a selector code.
        builder.setPositiveButton(getString(R.string.LN_CONFIRM), new DialogButtonListener(6));
        builder.setMessage(getString(R.string.LN_CALL_NOT_SUPPORT));
        builder.create().show();
    }

    /**
     * Received chat is shown in the incoming bubble for three seconds.
     */
    @Override
    public void onShowChat(String message, String translated) {
        showRecieverChatLayout(message, translated);
    }

    /**
     * Handles an icon from the other user. A null filename means id indexes WizardContents; a name
     * starting with "like" plays the like animation; any other name is an emoticon file under
     * EMOTICON_DIR/CONTENT, downloaded first if missing.
     */
    @Override
    public void onShowIcon(int id, String filename, String path) {
        // Negative ids are ignored before any other check.
        if(id < 0)
            return;

        CustomLog.d(TAG, "onShowIcon, " + id + " , " + filename + " , " + path);
        // With 3 WizardContents values only ids 0 to 2 play; id 3 passes the earlier check but is
        // dropped here.
        if(filename == null) {
            WizardContentData.WizardContents[] contents = WizardContentData.WizardContents.values();
            if(id < 0)
                return;

            CustomLog.d(TAG, "onShowIcon, " + contents.length + " , " + id + " , " + (id > contents.length - 1));
            // Ids past the last enum value are dropped without error.
            if(id <= contents.length - 1) {
                Message message = new Message();
                message.what = WIZARD_ANIMATION_START;
                message.arg1 = 1;
                // The enum name is sent with arg1 1, so showWizard resolves it as a resource.
                message.obj = contents[id].name();
                mHandler.sendMessage(message);
            }

        }
        else {
            // Any name beginning with "like" is treated as a like, whatever follows.
            if(!filename.startsWith("like"))
            {
                try {
                    // Builds the same path that downloadEmoticonItem saves to.
                    String path2 = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT";
                    String content = path2 + File.separator + filename + ".webp";

                    // A name that resolves outside the CONTENT directory, such as one containing
                    // "../", is ignored.
                    if(!isInsideDirectory(path2, content))
                        return;

                    // A missing file is downloaded, and the download callback plays it.
                    if(new File(content).exists())
                    {
                        CustomLog.d(TAG, "onShowIcon, path : " + content);
                        Message message = new Message();
                        message.what = WIZARD_ANIMATION_START;
                        message.obj = content;
                        message.arg1 = 0;
                        mHandler.sendMessage(message);
                    }
                    else {
                        downloadEmoticonItem(filename);
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Likes go through the handler so they play on the UI thread.
                try {
                    CustomLog.d(TAG, "onShowLike");
                    Message message = new Message();
                    message.what = LIKE_ANIMATION_START;
                    mHandler.sendMessage(message);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves both paths to canonical form and accepts target only when it lies under base. The
     * trailing separator means base itself and siblings such as ".../CONTENT2" are rejected, and
     * any IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            // getCanonicalPath resolves "." and ".." segments, so "CONTENT/../x" no longer starts
            // with the CONTENT prefix.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds the received count to the stored host balance under pref_remain_heart, plays the gift
     * animation on the UI thread and refreshes the token display. For example a stored 10 plus
     * count 3 is stored as 13.
     */
    @Override
    public void onRecieveGift(String content, int count)
    {
        // Read and written back in two separate calls on SharedPreferences.
        String hostCostTokenKey = getString(R.string.pref_remain_heart);
        int nHostCostToken = Utils.getSharedPrefInt(hostCostTokenKey, 0);
        nHostCostToken += count;
        Utils.putSharedPrefInt(hostCostTokenKey, nHostCostToken);
        // The callback may arrive off the UI thread, so the animation is posted.
        runOnUiThread(new DirectCallStringRunnable(this, content, 2));
        updateToken();
    }

    /**
     * Shows an incoming message for three seconds. Removing the pending hide first gives a new
     * message its full three seconds.
     */
    private void showRecieverChatLayout(String message, String translated) {
        mHandler.removeMessages(HIDE_CHAT_LAYOUT);

        // Layout changes are posted to mHandler, so they run on the UI thread.
        mHandler.post(new DirectCallPairRunnable(this, 1, message, translated));

        mHandler.sendEmptyMessageDelayed(HIDE_CHAT_LAYOUT, 3000);
    }

    /**
     * Shows the sent message only when the other side supports the CHAT level; callers have
     * already sent it either way.
     */
    private void showSenderChatLayout(String message, String translated) {
        // Same bit test as for icons: level & (1 << CHAT.ordinal()).
        boolean isSupport = (peerConnectionClient.getOpponentLevel() & 1 << PeerConnectionClient.DataChannelParameters.ChannelLevel.CHAT.ordinal()) != 0;
        if(isSupport) {
            mHandler.removeMessages(HIDE_CHAT_LAYOUT);
            mHandler.post(new DirectCallPairRunnable(this, 0, message, translated));

            mHandler.sendEmptyMessageDelayed(HIDE_CHAT_LAYOUT, 3000);
        }
    }
    /**
     * Keeps the typed-chat box right above the keyboard. A non-zero height shows the box with a
     * bottom margin equal to the keyboard height; zero hides a visible box and resets the sent
     * bubble.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        Log.i(TAG, "onKeyboardHeightChanged in pixels: " + height);
        // Height changes may come off the UI thread, so the change is posted.
        if (height != 0) {
            mHandler.post(() -> {
                findViewById(R.id.call_chat_text_container).setVisibility(View.VISIBLE);
                LinearLayout layout = ((LinearLayout) findViewById(R.id.call_chat_text_container));
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)layout.getLayoutParams());
                // Example: a 700 px keyboard puts the box 700 px above the bottom.
                params.bottomMargin = height;
                layout.setLayoutParams(params);
            });
        }
        else {
            // Only a visible box is hidden, so a closed keyboard with no box open does nothing.
            if (findViewById(R.id.call_chat_text_container).getVisibility() == View.VISIBLE) {
                findViewById(R.id.call_chat_text_container).setVisibility(View.GONE);
                changeSendChatHeight(0);
            }
        }
    }

    /**
     * Opens the report dialog for the other user; its result comes back through
     * invokeReportDialogResult.
     */
    private void showReportDialog() {
        mReportDialog = new ReportDialog(this, otherUserCallNumber, ReportDialog.ReportType.matching, new com.zendaza.argo.Activity.main.DirectCallListener(this, 0));

        mReportDialog.show();
        // The dialog is prepared after show.
        if(mReportDialog != null) {
            mReportDialog.ready();
        }
    }

    /**
     * Maps the report code to the evidence sent: IMPROPER_VIDEO sends the grabbed remote frame,
     * IMPROPER_PHOTO sends the profile thumbnail, VERBAL_ABUSE sends no image. Any other code
     * sends nothing.
     */
    private void reportUser(final String userCallNumber, final String reportCode) {
        int type;
        switch (reportCode) {
            case "IMPROPER_VIDEO":
                type = 0;
                break;
            case "IMPROPER_PHOTO":
                type = 1;
                break;
            case "VERBAL_ABUSE":
                type = 2;
                break;
            default:
                type = -1;
                break;
        }

        // Exceptions while preparing an image clear isReporting, so the report button works again.
        switch (type) {
            case 0:
                try {
                    // The frame is shrunk to fit 720 x 480 before upload.
                    resizeReportImage(userCallNumber, "IMPROPER_VIDEO", captureScreenData);
                } catch (Exception e) {
                    isReporting = false;
                    e.printStackTrace();
                }

                break;
            case 1:
                try {
                    resizeReportImage(userCallNumber, "IMPROPER_PHOTO", currentProfile);
                } catch (Exception e) {
                    e.printStackTrace();
                    isReporting = false;
                }

                break;
            // Verbal abuse is reported without an image, so the request goes straight out.
            case 2:
                RequestParams params = new RequestParams();
                params.add("reportCode", "VERBAL_ABUSE");

                ApiHelper apiHelper = ApiHelper.getInstance();
                apiHelper.reportUser(userCallNumber, params, new DirectCallReportCallback(this, this, userCallNumber), null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds peer-connection settings from resource defaults, not from user-editable preferences.
     * A malformed resolution or fps leaves 0, while a malformed bitrate throws
     * NumberFormatException. A data channel is added only when the data-channel preference is on.
     */
    private PeerConnectionClient.PeerConnectionParameters makePeerConnectionParams() {
        Resources mainResources = getResources();
        // Each boolean string becomes true only for "true", case-insensitive; anything else is
        // false.
        boolean videoCallEnabled = Boolean.valueOf(getString(R.string.pref_videocall_default));
        boolean tracing = Boolean.valueOf(getString(R.string.pref_tracing_default));
        boolean loopback = false;
        String videoCodec = getString(R.string.pref_videocodec_default);
        boolean hwCodec = Boolean.valueOf(getString(R.string.pref_codec_hw_acceleration_default));
        boolean captureToTexture = Boolean.valueOf(getString(R.string.pref_capturetotexture_default));
        int videoWidth = 0;
        int videoHeight = 0;

        String resolution = getResources().getString(R.string.pref_resolution_default);
        // Splits on runs of spaces and x, so "1280 x 720" gives ["1280", "720"]; any other count
        // of parts leaves both at 0.
        String[] dimensions = resolution.split("[ x]+");
        if (dimensions.length == 2) {
            try {
                videoWidth = Integer.parseInt(dimensions[0]);
                videoHeight = Integer.parseInt(dimensions[1]);
            } catch (NumberFormatException e) {
                videoWidth = 0;
                videoHeight = 0;
                CustomLog.e(TAG, "Wrong video resolution setting: " + resolution);
            }
        }

        int cameraFps = 0;
        String fps = getString(R.string.pref_fps_default);
        // Needs exactly two parts and uses the first, so a value such as "30 fps" gives 30.
        String[] fpsValues = fps.split("[ x]+");
        if (fpsValues.length == 2) {
            try {
                cameraFps = Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                cameraFps = 0;
                CustomLog.e(TAG, "Wrong camera fps setting: " + fps);
            }
        }

        // parseInt throws NumberFormatException if this default is not a plain integer.
        int videoStartBitrate = Integer.parseInt(getString(R.string.pref_startvideobitratevalue_default));
        
        int audioStartBitrate = Integer.parseInt(mainResources.getString(R.string.pref_startaudiobitratevalue_default));
        
        String audioCodec = getString(R.string.pref_audiocodec_default);
        boolean noAudioProcessing = Boolean.valueOf(getString(R.string.pref_noaudioprocessing_default));
        boolean aecDump = Boolean.valueOf(getString(R.string.pref_aecdump_default));
        boolean useOpenSLES = Boolean.valueOf(getString(R.string.pref_opensles_default));
        boolean disableBuiltInAEC = Boolean.valueOf(getString(R.string.pref_disable_built_in_aec_default));
        boolean disableBuiltInAGC = Boolean.valueOf(getString(R.string.pref_disable_built_in_agc_default));
        boolean disableBuiltInNS = Boolean.valueOf(getString(R.string.pref_disable_built_in_ns_default));
        boolean enableLevelControl = Boolean.valueOf(getString(R.string.pref_enable_level_control_default));

        // null means no data channel; the chat, icon, gift and like features depend on it.
        PeerConnectionClient.DataChannelParameters dataChannel = null;
        if(Utils.getSharedPrefBoolean(getString(R.string.pref_enable_datachannel_key), true))
            dataChannel = new PeerConnectionClient.DataChannelParameters(true, -1, -1, "", false, 0x19);

        return new PeerConnectionClient.PeerConnectionParameters(videoCallEnabled, loopback, tracing, videoWidth, videoHeight, cameraFps, videoStartBitrate, videoCodec, hwCodec, captureToTexture, audioStartBitrate, audioCodec, noAudioProcessing, aecDump, false, useOpenSLES, disableBuiltInAEC, disableBuiltInAGC, disableBuiltInNS, enableLevelControl, false, dataChannel);
    }

    /**
     * Shrinks the raw image to 720 x 480 and uploads the report; when resizing fails the report is
     * still uploaded, without an image.
     */
    private void resizeReportImage(final String userCallNumber, final String reportCode, byte[] rawBuffer) {
        final int width = 720;
        final int height = 480;

        class ReportImageResizeListener implements Utils.ImageResizeListener {
            @Override
            public void onComplete(InputStream inputStream) {
                CustomLog.e(TAG, DirectCallActivity.this.hashCode() + " , create report image");
                uploadReportPicture(userCallNumber, reportCode, inputStream);
            }

            @Override
            public void onFail() {
                CustomLog.e(TAG, DirectCallActivity.this.hashCode() + " , Failed creating report image");
                // The failure path still reports, so the report is never lost because of the
                // image.
                uploadReportPicture(userCallNumber, reportCode, null);
            }
        }
        Utils.ImageResizeListener listener = new ReportImageResizeListener();
        // Completion comes back through the listener, after this method returns.
        Utils.resizeImageWithSize(rawBuffer, width, height, listener);
    }

    /**
     * Sends the report with the given code; a null stream sends it without an image.
     */
    private void uploadReportPicture(final String userCallNumber, final String reportCode, InputStream is) {
        RequestParams params = new RequestParams();
        params.add("reportCode", reportCode);

        ApiHelper apiHelper = ApiHelper.getInstance();
        // The callback reports the result back to this activity.
        apiHelper.reportUser(userCallNumber, params, new DirectCallReportCallback(this, this, userCallNumber), is);
    }

    /**
     * Throws IllegalStateException when not on the main looper's thread; the network callbacks
     * that call it catch the exception, so there it only logs.
     */
    private void checkIfCalledOnValidThread() {
        if (Thread.currentThread() != mHandler.getLooper().getThread()) {
            CustomLog.e(TAG, "checkIfCalledOnValidThread false");
            throw new IllegalStateException("CallFragment method is not called on valid thread");
        }
        CustomLog.e(TAG, "checkIfCalledOnValidThread true");
    }

    /**
     * Back is swallowed, so the call ends only through its own buttons or events.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onMatchingTimeout() {
    }

    @Override
    public void onPassUser() {
    }

    @Override
    public void onPrivateChat(int type, String message) {
    }

    @Override
    public void onUserFind(boolean isFound, String userCallNumber, String message) {
    }

    /**
     * Downloads an emoticon's animation, saves it under EMOTICON_DIR/CONTENT using the name from
     * the Content-Disposition header, then plays it.
     */
    private void downloadEmoticonItem(String item) {
        ApiHelper apiHelper = ApiHelper.getInstance();
        String itemType = "EMOTICON";
        String itemPosition = item;
        class EmoticonDownloadCallback extends CallbackHandler {
            EmoticonDownloadCallback() {
                super(DirectCallActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Stays null when the response has no Content-Disposition header.
                String fileName = null;
                for(Header header : headers) {
                    if(header.getName().equals("Content-Disposition")) {
                        String val = header.getValue();
                        // Takes the text after the last "filename=" and strips quotes and
                        // semicolons, so a header value ending in filename="smile.webp"; gives
                        // smile.webp.
                        fileName = val.substring(val.lastIndexOf("filename=") + 9);
                        fileName = fileName.replace("\"", "");
                        fileName = fileName.replace(";", "");
                        CustomLog.v(TAG, "val : " + val + " file Name : " + fileName);
                    }
                }

                // The same directory onShowIcon reads from, so later icons of this name play from
                // disk.
                String path2 = ItemContentManager.EMOTICON_DIR + File.separator + "CONTENT";
                Utils.createDirectoryAndSaveFile(responseBody, path2, fileName);

                String content = path2 + File.separator + fileName;

                // arg1 0 marks obj as a file path for showWizard.
                Message message = new Message();
                message.what = WIZARD_ANIMATION_START;
                message.obj = content;
                message.arg1 = 0;
                mHandler.sendMessage(message);
            }
        }
        apiHelper.downloadOriginalItemFile(itemType, itemPosition, new EmoticonDownloadCallback());
    }

    /**
     * A repeated launch carrying both a user number and a message opens the friend-request dialog;
     * blank or missing extras are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both extras must be non-null and non-blank after trimming.
        if (intent != null && intent.getStringExtra("userCallNumber") != null && intent.getStringExtra("userCallNumber").trim().length() != 0
                && intent.getStringExtra("msg") != null && intent.getStringExtra("msg").trim().length() != 0) {
            UserInfo userInfo = DBHelper.getInstance().getUser(intent.getStringExtra("userCallNumber"));
            showFriendRequestDialog(userInfo, intent.getStringExtra("msg"));
        }
    }

    /**
     * Asks whether to accept a friend request. Accept and deny send the matching response; the
     * neutral button only closes.
     */
    private void showFriendRequestDialog(final UserInfo userInfo, String userMessage) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Not cancelable, so one of the three buttons must be pressed.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.LN_ACCEPT), new UserInfoClickListener(this, userInfo, 0));
        builder.setNegativeButton(getString(R.string.LN_DENY), new UserInfoClickListener(this, userInfo, 1));
        builder.setNeutralButton(getString(R.string.LN_CANCEL), new DialogButtonListener(3));

        // The sender's message comes first, then the localized accept question.
        builder.setMessage(userMessage + "\n" + getString(R.string.LN_FRIEND_ACCEPT));
        builder.create().show();
    }

    /**
     * Accepts a friend request on the server. On success it marks the friend NORMAL locally,
     * records the relation, messages the requester in their language, tells MainActivity to add
     * the user and shows a toast.
     */
    private void addRequestApproval(final UserInfo userInfo) {
        RequestParams params = new RequestParams();
        // The server reads the enum name ACCEPT.
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.ACCEPT.name());

        ApiHelper apiHelper = ApiHelper.getInstance();
        class FriendAcceptCallback extends CallbackHandler {
            FriendAcceptCallback() {
                super(DirectCallActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                // Only logs the thread check.
                try {
                    checkIfCalledOnValidThread();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Assumes a local friend row already exists for this user.
                FriendItem friendItem = DBHelper.getInstance().getFriendUser(userInfo.getUserCallNumber());
                friendItem.setFriendStatusCode("NORMAL");
                DBHelper.getInstance().updateFriendUser(friendItem);
                DBHelper.getInstance().updateFriendRelation(userInfo.getUserCallNumber(), ArgoConstants.FriendRequestSubType.ACCEPT.ordinal());

                // The requester's language comes from their stored language code.
                Resources mainResource = Utils.getLocalizedResources(DirectCallActivity.this, new Locale(userInfo.getLanguageCode()));
                String format = mainResource.getString(R.string.LN_FRIEND_RECV_ACCEPT);
                String msg = String.format(format, ArgoConstants.MY_USER_INFO.getUserName());

                // Sends the relation message and saves a local chat line.
                sendFriendRelationMessage(userInfo, msg, ArgoConstants.FriendRequestSubType.ACCEPT);

                HashMap<String,Object> data = new HashMap<>();
                data.put("userCallNumber", userInfo.getUserCallNumber());
                MainActivity main = MainActivity.getThis();
                if(main != null)
                {
                    main.sendMessageToFragment(11, FragmentMessage.ADD_USER, data);
                }

                // The toast text is also taken from mainResource, localized to the requester's
                // language.
                String ft = mainResource.getString(R.string.LN_FRIEND_ACCEPT_FRIEND);
                msg = String.format(ft, userInfo.getUserName());
                Utils.showSimpleToast(DirectCallActivity.this, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                try {
                    checkIfCalledOnValidThread();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // 403 and 404 map to their own toasts; other failures show nothing extra here.
                if (statusCode == 403)
                    Utils.showSimpleToast(DirectCallActivity.this, R.string.LN_FRIEND_STOP_USER);
                else if (statusCode == 404)
                    Utils.showSimpleToast(DirectCallActivity.this, R.string.LN_FRIEND_LEAVE_USER);
            }
        }
        apiHelper.responseAddFriend(userInfo.getUserCallNumber(), params, new FriendAcceptCallback());
    }

    /**
     * Declines a friend request: on success stores the IGNORE relation and sends an empty relation
     * message; failures map 403 and 404 to toasts as for accept.
     */
    private void addRequestDisapproval(final UserInfo userinfo) {
        RequestParams params = new RequestParams();
        params.add("friendRequestStatusCode", ArgoConstants.FriendRequestSubType.IGNORE.name());

        ApiHelper apiHelper = ApiHelper.getInstance();
        class FriendIgnoreCallback extends CallbackHandler {
            FriendIgnoreCallback() {
                super(DirectCallActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                CustomLog.d("ARGO", "userAddFriend CALL");
                // The relation is stored by enum ordinal.
                DBHelper.getInstance().updateFriendRelation(userinfo.getUserCallNumber(), ArgoConstants.FriendRequestSubType.IGNORE.ordinal());
                sendFriendRelationMessage(userinfo, "", ArgoConstants.FriendRequestSubType.IGNORE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                if (statusCode == 403)
                    Utils.showSimpleToast(DirectCallActivity.this, R.string.LN_FRIEND_STOP_USER);
                else if (statusCode == 404)
                    Utils.showSimpleToast(DirectCallActivity.this, R.string.LN_FRIEND_LEAVE_USER);
            }
        }
        apiHelper.responseAddFriend(userinfo.getUserCallNumber(), params, new FriendIgnoreCallback());
    }

    /**
     * Sends the relation over XMPP, then writes a local chat line in my own language for ACCEPT
     * and IGNORE; other values only send.
     */
    private void sendFriendRelationMessage(UserInfo userinfo, String message, ArgoConstants.FriendRequestSubType FRIEND_RELATION_ID) {
        ChatXMPP.getInstance().sendFriendRelationMsg(userinfo.getUserCallNumber(), message, FRIEND_RELATION_ID.ordinal());
        // Local lines use getString, the app's own locale, unlike the message sent to the other
        // user.
        if (FRIEND_RELATION_ID == ArgoConstants.FriendRequestSubType.ACCEPT) {
            saveChatMessage(userinfo, String.format(getString(R.string.LN_FRIEND_ACCEPT_FRIEND), userinfo.getUserName()));
        } else if (FRIEND_RELATION_ID == ArgoConstants.FriendRequestSubType.IGNORE) {
            saveChatMessage(userinfo, String.format(getString(R.string.LN_FRIEND_REJECT_FRIEND), userinfo.getUserName()));
        }
    }

    /**
     * Archives a type-10 chat line for the user and inserts or updates the last-chat row.
     */
    private void saveChatMessage(UserInfo userinfo, String message)
    {
        ChatContent data = new ChatContent(false, 10, message);
        DBHelper.getInstance().saveChatArchive(userinfo.getUserCallNumber(), data);
        if(DBHelper.getInstance().isInserted("LastChatHistory", userinfo.getUserCallNumber()) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(userinfo.getUserCallNumber(), data);
        }
        else {
            DBHelper.getInstance().updateLastChat(userinfo.getUserCallNumber(), data);
        }
    }

    /**
     * A tap on the background closes any open chat list, text box, wizard panel or gift panel.
     * Only closing the chat list or text box resets the sent-bubble margin, since only those raise
     * it.
     */
    private void onParentViewClick(View v) {

        // Tracks whether a panel that raised the bubble was closed.
        boolean hide = false;
        View chatListContainer = findViewById(R.id.chatting_list_container);
        if(chatListContainer.getVisibility() == View.VISIBLE)
        {
            chatListContainer.setVisibility(View.GONE);
            hide = true;
        }
        View chatTextContainer = findViewById(R.id.call_chat_text_container);
        if(chatTextContainer.getVisibility() == View.VISIBLE)
        {
            chatTextContainer.setVisibility(View.GONE);
            EditText edit = (EditText)findViewById(R.id.call_chat_edit_text);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            hide = true;
        }
        View wizardContainer = findViewById(R.id.include_wizard_view);
        if(wizardContainer.getVisibility() == View.VISIBLE)
        {
            wizardContainer.setVisibility(View.GONE);
        }

        // Closing the gift panel brings back the local preview it hid.
        if(giftRecyclerView.getVisibility() == View.VISIBLE)
        {
            giftRecyclerView.setVisibility(View.GONE);
            if(localRender != null) {
                localRender.setVisibility(View.VISIBLE);
            }
        }

        // Resets the sent bubble to its base margin.
        if(hide) {
            changeSendChatHeight(0);            }
    }

    /**
     * Toggles the button's selected state and uses that state as the mute flag, so the two cannot
     * drift apart.
     */
    private void onSpeakerMuteClick(View v) {
        v.setSelected(!v.isSelected());
        audioManager.setSpeakerMute(v.isSelected());

    }

    /**
     * Ends the call through the usual loading and STOP_CONNECT pair.
     */
    private void onHangupClick(View v) {
        mHandler.sendEmptyMessage(START_LOADING);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }

    /**
     * Grabs the next remote frame and opens the report dialog with it; a second tap while a report
     * is pending is ignored.
     */
    private void onReportClick(View v) {
        if (!isReporting) {
            isReporting = true;
            // Frame grabbing needs the remote renderer; after disconnect nulls it the flag is
            // cleared again.
            if(remoteRender != null)
            {
                // 다음 상대 프레임 한 장을 받아 신고 화면을 연다
                remoteRender.addFrameListener(new DirectCallFrameGrabber(this, this, remoteRender, new com.zendaza.argo.Activity.main.DirectCallListener(this, 0)), 1.0f);
            }
            else {
                // No renderer means no frame to report, so another try is allowed.
                isReporting = false;
            }
        }
    }

    /**
     * Shows the gift grid and hides the local preview so it does not cover the grid.
     */
    private void onGiftPanelOpenClick(View v) {
        if(giftRecyclerView != null) {
            giftRecyclerView.setVisibility(View.VISIBLE);
            if(localRender != null) {
                // onParentViewClick makes it visible again.
                localRender.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Opens the filter panel with the saved filter highlighted. Any exception, such as having no
     * adapter, is printed and the panel stays closed.
     */
    private void onFilterTabClick(View v) {
        try
        {

            // Falls back to NONE when nothing is saved.
            lastFilterType = ItemContentManager.FilterType.NONE;
            if(Utils.containSharedPrefKey("lastFilterType"))
            {
                lastFilterType = ItemContentManager.FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", ItemContentManager.FilterType.NONE.name()));
            }
            // The cast assumes the grid currently holds a WizardTabAdapter.
            WizardTabAdapter adapter = (WizardTabAdapter) wizardRecyclerView.getAdapter();
            adapter.setSelectedPositionByFilterType(lastFilterType);
            wizardRecyclerView.getAdapter().notifyDataSetChanged();
            findViewById(R.id.include_wizard_view).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The switch's selected state is the translation flag.
     */
    private void onTranslateSwitchClick(View v) {
        v.setSelected(!v.isSelected());
        isTranslateChecked = v.isSelected();
    }

    /**
     * Sends the typed text, translating first when checkTranslate decides to.
     */
    private void onCheckTranslateClick(View v) {
        String userInputMessage = ((EditText) findViewById(R.id.call_chat_edit_text)).getText().toString();
        checkTranslate(userInputMessage);
    }

    /**
     * 상대 프로필 (이름, 국가, 썸네일) 표시. 썸네일은 DB 스레드에서 읽는다.
     */
    private void bindOtherUserProfile() {
        ((TextView) findViewById(R.id.preview_profile_name)).setText(userInfo.getUserName());
        // The country name is always shown in US English; a code with no FlagData entry shows no
        // flag and is only logged.
        if (userInfo.getCountryCode() != null) {
            ((TextView) findViewById(R.id.preview_profile_region_name)).setText(new Locale("", userInfo.getCountryCode()).getDisplayCountry(Locale.US));
            ImageView regionFlag = (ImageView) findViewById(R.id.preview_profile_region_flag);
            try {
                FlagData.Country country = FlagData.Country.valueOf(userInfo.getCountryCode().toUpperCase());
                Glide.with(this).load(country.getDrawableId()).fitCenter().into(regionFlag);
            } catch (IllegalArgumentException e) {
                CustomLog.w(TAG, "no flag for " + userInfo.getCountryCode());
            }
        }
        RadiusImageView thumbnail = (RadiusImageView) findViewById(R.id.preview_profile_img);
        // Reads the thumbnail on the DB thread through invokeOtherUserThumb; CallbackDispatcher
        // brings the result back to showOtherUserThumb with this user number and view.
        DbExecutor.query(new ValueDispatchCallable(0, otherUserCallNumber), new CallbackDispatcher(this, otherUserCallNumber, thumbnail, 1));
    }

    /**
     * Shows the DB thumbnail, or a gender placeholder when there is none, and starts a single
     * download in that case. Results arriving after the screen closed or for a different user are
     * dropped.
     */
    private void showOtherUserThumb(String userCallNumber, RadiusImageView thumbnail, Object[] result) {
        // Guards against a slow DB read finishing after the user or activity changed.
        if (isFinishing() || isDestroyed() || !userCallNumber.equals(otherUserCallNumber))
            return;
        currentProfile = (result != null && result.length > 0) ? (byte[]) result[0] : null;
        // The download is attempted once per activity; its listener rebinds the profile when it
        // finishes.
        if ((currentProfile == null || currentProfile.length == 0) && !isThumbRequested) {
            // 썸네일이 없으면 한 번 내려받고 다시 표시한다
            isThumbRequested = true;
            userProfileImgDownload(otherUserCallNumber, new ActivityCallbackWrapper(new com.zendaza.argo.Activity.main.DirectCallListener(this, 3)));
        }
        // Women get the woman placeholder and everyone else the man placeholder.
        if (currentProfile == null || currentProfile.length == 0) {
            int placeHolder = R.drawable.img_profile_man;
            if ("F".equals(userInfo.getGenderCode())) {
                placeHolder = R.drawable.img_profile_woman;
            }
            Glide.with(this).load(placeHolder).fitCenter().into(thumbnail);
        }
        else {
            // Decoded on the UI thread from the stored bytes.
            profileBitmap = BitmapFactory.decodeByteArray(currentProfile, 0, currentProfile.length);
            thumbnail.setImageBitmap(profileBitmap);
        }
    }

    /**
     * Caller's cancel before connect: disables the button against double taps, hides the preview,
     * sends a cancel for the room in the other user's language and ends the call.
     */
    private void onCancelCallClick(View v) {
        // Disabled first, so a second tap cannot send a second cancel.
        v.setEnabled(false);
        mHandler.sendEmptyMessage(START_LOADING);
        findViewById(R.id.camera_preview).setVisibility(View.GONE);

        Resources mainResource = Utils.getLocalizedResources(DirectCallActivity.this, Utils.safeLocale(otherLanguageCode));
        String msg = mainResource.getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL);

        // The cancel is sent before STOP_CONNECT, so the other side learns of it even though
        // teardown follows.
        sendDirectCallMessage(ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_CANCEL.ordinal(), roomId, msg);
        mHandler.sendEmptyMessage(STOP_CONNECT);
    }

    /**
     * Receiver's reject before accepting: disables the button, sends a reject for the room, and
     * posts the action disconnect posts when no peer connection exists, without calling disconnect
     * itself.
     */
    private void onLayoutRejectClick(View v) {
        v.setEnabled(false);
        mHandler.sendEmptyMessage(START_LOADING);
        findViewById(R.id.camera_preview).setVisibility(View.GONE);

        Resources mainResource = Utils.getLocalizedResources(DirectCallActivity.this, Utils.safeLocale(otherLanguageCode));
        String msg = mainResource.getString(R.string.LN_FRIEND_DIRECTCALL_CANCEL);
        sendDirectCallMessage(ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REJECT.ordinal(), roomId, msg);
        // Zero delay still runs on a later main-loop turn.
        mHandler.postDelayed(new DirectCallActionRunnable(this, 4), 0);
    }

    /**
     * Applies the other side's SDP; a non-initiator then creates its answer. Dropped when no peer
     * connection exists yet.
     */
    private void onRemoteDescriptionOnUi(final SessionDescription sdp) {
        if(peerConnectionClient == null) {
            CustomLog.e(TAG, "Received remote SDP for non-initilized peer connection.");
            return;
        }
        peerConnectionClient.setRemoteDescription(sdp);
        // The initiator receives an answer here and has nothing more to create.
        if(!signalingParameters.initiator) {
            peerConnectionClient.createAnswer();
        }
    }

    /**
     * Remote candidates arriving before the peer connection exists are dropped, not queued.
     */
    private void onRemoteIceCandidateOnUi(final IceCandidate candidate) {
        if(peerConnectionClient == null) {
            CustomLog.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }
        peerConnectionClient.addRemoteIceCandidate(candidate);
    }

    /**
     * Removals before the peer connection exists are dropped as well.
     */
    private void onRemoteIceCandidatesRemovedOnUi(final IceCandidate[] candidates) {
        if(peerConnectionClient == null) {
            CustomLog.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
            return;
        }
        peerConnectionClient.removeRemoteIceCandidates(candidates);
    }

    /**
     * Local candidates are sent only while the signaling client exists.
     */
    private void onLocalIceCandidateOnUi(final IceCandidate candidate) {
        if (appRtcClient != null) {
            appRtcClient.sendLocalIceCandidate(candidate);
        }
    }

    /**
     * Local removals are likewise dropped after teardown.
     */
    private void onLocalIceCandidatesRemovedOnUi(final IceCandidate[] candidates) {
        if (appRtcClient != null) {
            appRtcClient.sendLocalIceCandidateRemovals(candidates);
        }
    }

    /**
     * With a translation, the translated text goes in the top line and the original below; without
     * one, the original is in the top line and the lower line is hidden.
     */
    private void applyRecieverChatLayout(String message, String translated) {
        // An empty translation counts as none.
        if (translated != null && !translated.equals("")) {
            findViewById(R.id.call_recv_chat_down).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.call_recv_chat_up)).setText(translated);
            ((TextView) findViewById(R.id.call_recv_chat_down)).setText(message);
        } else {
            ((TextView) findViewById(R.id.call_recv_chat_up)).setText(message);
            findViewById(R.id.call_recv_chat_down).setVisibility(View.GONE);
        }

        findViewById(R.id.call_recv_chat_container).setVisibility(View.VISIBLE);
    }

    /**
     * The sender's original is always on top, with the translation below when there is one. Clears
     * the input box after showing.
     */
    private void applySenderChatLayout(String message, String translated) {
        ((TextView) findViewById(R.id.call_send_chata_up)).setText(message);
        // Empty and null translations both hide the lower line.
        if (translated != null && !translated.equals("")) {
            findViewById(R.id.call_send_chat_down).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.call_send_chat_down)).setText(translated);
        } else {
            findViewById(R.id.call_send_chat_down).setVisibility(View.GONE);
        }

        findViewById(R.id.call_send_chat_container).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.call_chat_edit_text)).setText("");
    }

    /**
     * Sends the report, then closes the dialog.
     */
    private void onReportDialogResult(String userCallNumber, String reportCode) {
        reportUser(userCallNumber, reportCode);
        mReportDialog.dismiss();
    }

    // ------------------------------------------------------------------
    // Chat (preset / custom rows of the in-call chat list)
    // ------------------------------------------------------------------

    private void sendPresetChat(ChatItem messageItem) {
        // Sends a preset line. For the app's own language it is sent as is; for languages with
        // bundled resources the localized string is the translation; otherwise the English text is
        // translated once per language and cached.
        String userChatMessage = getString(messageItem.presetResId);
        if (userChatMessage.trim().isEmpty())
            return;
        // 리소스가 있는 언어는 현지화 문자열, 그 외는 영어 문장을 구글 번역 (언어별 캐시)
        if (ArgoConstants.LANGUAGE_CODE.equals(otherLanguageCode)) {
            // Same language on both sides: no translation is needed.
            peerConnectionClient.sendChat(userChatMessage, "");
            showSenderChatLayout(userChatMessage, "");
        } else if (Utils.isResourceLanguageSupported(otherLanguageCode)) {
            // The same preset resource is read in the other user's locale.
            String translated = Utils.getLocalizedResources(this, Utils.safeLocale(otherLanguageCode)).getString(messageItem.presetResId);
            peerConnectionClient.sendChat(userChatMessage, translated);
            showSenderChatLayout(userChatMessage, translated);
        } else {
            // The key combines the preset index and the target language, so each pair is
            // translated once.
            String cacheKey = ChatTranslationCache.presetKey(messageItem.presetIndex, otherLanguageCode);
            String cached = ChatTranslationCache.get(cacheKey);
            // A cache hit sends at once, with no network call.
            if (cached != null) {
                peerConnectionClient.sendChat(userChatMessage, cached);
                showSenderChatLayout(userChatMessage, cached);
                return;
            }
            // Translation always starts from the English resource text, not the local-language
            // text.
            String enText = Utils.getLocalizedResources(this, Locale.ENGLISH).getString(messageItem.presetResId);
            // The callback reaches sendTranslatedChat, which caches a success or falls back to the
            // English text.
            GoogleTranslator.translate(this, enText, "en", otherLanguageCode, new TranslationResultCallback(this, cacheKey, enText, userChatMessage, 0));
        }
    }

    /**
     * Sends a user-defined line. With no local language, or the same language on both sides, it is
     * sent as is; otherwise a cached translation is used, or the text is translated from my
     * language with the English text as fallback.
     */
    private void sendCustomChat(ChatItem messageItem) {
        String userChatMessage = messageItem.text;
        // Null or blank text is not sent.
        if (userChatMessage == null || userChatMessage.trim().isEmpty())
            return;
        String myLanguageCode = ArgoConstants.MY_USER_INFO.getLanguageCode();
        if (myLanguageCode == null || myLanguageCode.equals(otherLanguageCode)) {
            peerConnectionClient.sendChat(userChatMessage, "");
            showSenderChatLayout(userChatMessage, "");
            return;
        }
        // A null customId becomes an empty key part, so all such lines share one cache entry per
        // language.
        String cacheKey = ChatTranslationCache.customKey(messageItem.customId == null ? "" : messageItem.customId, otherLanguageCode);
        String cached = ChatTranslationCache.get(cacheKey);
        if (cached != null) {
            peerConnectionClient.sendChat(userChatMessage, cached);
            showSenderChatLayout(userChatMessage, cached);
            return;
        }
        // The English fallback is empty when the item has none.
        String enText = messageItem.englishText == null ? "" : messageItem.englishText;
        // Unlike presets, translation starts from the user's own text in my language.
        GoogleTranslator.translate(this, userChatMessage, myLanguageCode, otherLanguageCode, new TranslationResultCallback(this, cacheKey, enText, userChatMessage, 1));
    }

    /**
     * A translated preset or custom line: cached under its key; on failure the English text is sent.
     */
    private void sendTranslatedChat(String cacheKey, String enText, String original, String translated) {
        // Drops the result when the call has ended or is ending. Only successful translations are
        // cached; a failure sends enText without caching it, so the next send tries again.
        if (isDisconnecting || peerConnectionClient == null)
            return;
        String textToSend;
        // A null translation means the translation failed.
        if (translated != null) {
            ChatTranslationCache.put(cacheKey, translated);
            textToSend = translated;
        } else {
            textToSend = enText;
        }
        peerConnectionClient.sendChat(original, textToSend);
        showSenderChatLayout(original, textToSend);
    }

    @Override
    public void onShowChatWithEnglish(String originalText, String englishText) {
        // 상대가 보낸 영어 문장을 내 언어로 번역해서 보여준다
        if (ArgoConstants.LANGUAGE_CODE == null || "en".equalsIgnoreCase(ArgoConstants.LANGUAGE_CODE)) {
            // When the app language is missing or English, the English text is shown as the
            // translation with no translator call.
            showRecieverChatLayout(originalText, englishText);
            return;
        }
        // Otherwise the English text is translated to the app language; invokeShowChatWithEnglish
        // falls back to English if that fails.
        GoogleTranslator.translate(this, englishText, "en", ArgoConstants.LANGUAGE_CODE, new CallbackDispatcher(this, originalText, englishText, 1));
    }

    @Override
    public void onPeerReaction(String reaction, int session, long createdAt) {
        // Reactions may arrive off the UI thread; invokePeerReactionUi filters them and plays the
        // like.
        runOnUiThread(new CallDispatchRunnable(this, reaction, session, createdAt, 0));
    }

    @Override
    public void onRecommendVideoList(String message) {
    }

    // ------------------------------------------------------------------
    // Face stickers
    // ------------------------------------------------------------------

    private WizardTabAdapter createFaceStickerTab() {
        // Builds the face-sticker grid, or returns null when no stickers exist.
        ArrayList<FilterItemElement> contentList = ItemContentManager.getInstance().getFaceStickerList();
        if(contentList.size() == 0)
            return null;

        WizardTabAdapter.Builder builder = new WizardTabAdapter.Builder(this);
        builder.setContentList(contentList);
        builder.setBaseDir(ItemContentManager.FACE_STICKER_DIR);
        builder.setContentType("FACE_STICKER");
        builder.setWidth(screenWidth);
        builder.setHeight(screenHeight);
        class FaceStickerItemClickListener implements WizardTabAdapter.OnItemClickListener {
            @Override
            public void onItemSelected(View v, int position, String filename) {
                // The sticker is identified by the last path segment.
                String stickerName = filename.substring(filename.lastIndexOf(File.separator) + 1);
                ItemContentManager.FaceStickerType sticker = ItemContentManager.getInstance().getFaceStickerTitle(stickerName);
                // Unknown names and the current sticker are ignored.
                if(sticker == null || lastFaceStickerType == sticker)
                    return;

                CustomLog.v(TAG, "faceSticker : " + sticker.name());
                wizardRecyclerView.getAdapter().notifyDataSetChanged();
                lastFaceStickerType = sticker;
                Utils.putSharedPrefString("lastFaceStickerType", sticker.name());
                // The sticker is set statically on GPUImageRenderer, so it applies to the renderer
                // as a whole rather than to this grid.
                GPUImageRenderer.setFaceSticker(stickerName);
            }

            @Override
            public void onDownloadeRequest(View v, int position, String url) {

            }
        }
        builder.setOnItemClickListener(new FaceStickerItemClickListener());
        return builder.create();
    }

    /**
     * Opens the face-sticker panel with the saved sticker highlighted. An unknown saved name falls
     * back to NONE. The panel opens even when there are no stickers and the grid is empty.
     */
    private void loadFaceStickerTab() {
        disableTabImage();
        findViewById(R.id.loop_sticker_tab).setSelected(true);
        // NONE unless a valid saved name exists.
        lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
        if (Utils.containSharedPrefKey("lastFaceStickerType")) {
            try {
                // valueOf throws for names no longer in the enum, and the catch restores NONE.
                lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", lastFaceStickerType.name()));
            } catch (IllegalArgumentException e) {
                lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
            }
        }
        // Cleared first, as in the other tab loaders.
        wizardRecyclerView.setAdapter(null);
        WizardTabAdapter adapter = createFaceStickerTab();
        if (adapter != null) {
            wizardRecyclerView.swapAdapter(adapter, false);
            wizardRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(WIZARD_MAX_COLUMN, StaggeredGridLayoutManager.VERTICAL));
            adapter.setSelectedPositionByFaceStickerType(lastFaceStickerType);
            adapter.notifyDataSetChanged();
        }
        // Shown whether or not an adapter was set.
        findViewById(R.id.include_wizard_view).setVisibility(View.VISIBLE);
    }

    /**
     * Turns stickers off and saves NONE, so the next restore keeps them off, then tells the user.
     */
    private void turnFaceStickerOff() {
        lastFaceStickerType = ItemContentManager.FaceStickerType.NONE;
        Utils.putSharedPrefString("lastFaceStickerType", lastFaceStickerType.name());
        // The renderer receives the name ItemContentManager maps to NONE.
        GPUImageRenderer.setFaceSticker(ItemContentManager.getInstance().convertFaceStickerTypeToName(lastFaceStickerType));
        Utils.showSimpleToast(this, R.string.LN_STICKER_PERF_OFF);
    }

    /**
     * Restores the saved face sticker, or stores and applies the default on first use; an invalid
     * saved name falls back to the default. Called after a camera switch.
     */
    void setLastFaceStickerType() {
        lastFaceStickerType = ItemContentManager.DefaultFaceStickerType;
        if (Utils.containSharedPrefKey("lastFaceStickerType")) {
            try {
                lastFaceStickerType = ItemContentManager.FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", ItemContentManager.DefaultFaceStickerType.name()));
            } catch (IllegalArgumentException e) {
                lastFaceStickerType = ItemContentManager.DefaultFaceStickerType;
            }
        }
        else {
            Utils.putSharedPrefString("lastFaceStickerType", ItemContentManager.DefaultFaceStickerType.name());
        }
        // Applied to the renderer in every case, including the default.
        GPUImageRenderer.setFaceSticker(ItemContentManager.getInstance().convertFaceStickerTypeToName(lastFaceStickerType));
    }

    // ------------------------------------------------------------------
    // Connect steps, camera, frames
    // ------------------------------------------------------------------

    /** 수신자가 통화를 수락: 미리보기를 닫고 NAT 포트 수만큼 기다린 뒤 연결한다. */
    private void acceptCall() {
        // Disables accept against double taps, stops the ringing vibration, and runs the first
        // connect step at once with the accept time and whether the network is mobile.
        findViewById(R.id.btn_directcall_connect).setEnabled(false);
        if(mVibe != null)
        {
            mVibe.cancel();
        }
        // Mobile means not on Wi-Fi; run is called directly, so this step runs synchronously on
        // the UI thread.
        new DirectCallLongRunnable(this, SystemClock.elapsedRealtime(), !Utils.isWifiConnected(this), 0).run();
    }

    /**
     * Hides the preview, then waits one second per NAT port plus 500 ms before connecting; 2 ports
     * give 2500 ms.
     */
    private void startConnectPreview(long acceptedAtMs, boolean isMobileNetwork) {
        findViewById(R.id.camera_preview).setVisibility(View.GONE);
        int nPortSize = NatHelper.getInstance().getNatPortsSize();
        // The receiver waits 500 ms more than the caller's per-port delay.
        int delayTime = (nPortSize * 1000) + 500;
        CustomLog.i(TAG, "delayTime : " + delayTime + " , portSize : " + nPortSize + " , mobile : " + isMobileNetwork);
        // The delayed step reaches startConnectAfterPreview with the same accept time.
        mHandler.postDelayed(new DirectCallLongRunnable(this, acceptedAtMs, isMobileNetwork, 1), delayTime);
    }

    /**
     * Connects as the callee after the wait, unless the screen finished or teardown started
     * meanwhile.
     */
    private void startConnectAfterPreview(long acceptedAtMs, boolean isMobileNetwork) {
        CustomLog.i(TAG, "startConnect after preview, waited " + (SystemClock.elapsedRealtime() - acceptedAtMs) + "ms");
        // The wait may overlap a cancel or reject; this check stops a connect after either.
        if (isFinishing() || isDisconnecting)
            return;
        startConnect(false);
    }

    /** 화면을 켠다: 화면이 꺼진 상태에서 통화가 오면 잠금 화면 위로 띄운다. */
    private void newPowerCheck() {
        // Adds lock-screen, turn-on and keep-on flags only when the screen is not interactive; an
        // awake screen is left alone.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isInteractive()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Switches between cameras; when there is no camera capturer, including none at all, it shows
     * a retry toast instead.
     */
    private void switchCamera() {
        // instanceof is false for null, so a missing capturer takes this path.
        if (!(videoCapturer instanceof CameraVideoCapturer)) {
            Utils.showSimpleToast(this, R.string.LN_RETRY);
            return;
        }
        // Completion arrives in CameraSwitchListener.
        Utils.switchCameraDirection(videoCapturer, new CameraSwitchListener());
    }

    /**
     * On success mirrors the local view for the front camera only, then re-applies the saved
     * filter and face sticker. Errors are only logged.
     */
    private class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler {
        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            // The switch callback may arrive off the UI thread, so view work is posted; it is
            // skipped when the renderer is already released.
            runOnUiThread(() -> {
                if (localRender != null) {
                    localRender.setMirror(isFrontCamera);
                    setLastFilter();
                    setLastFaceStickerType();
                }
            });
        }

        @Override
        public void onCameraSwitchError(String errorDescription) {
            CustomLog.e(TAG, "camera switch error : " + errorDescription);
        }
    }

    /** 상대 영상의 첫 프레임이 그려졌다: 연결 중 표시를 지운다. */
    void startRecvFrame() {
        // Clears the connecting text and progress once video from the other side appears.
        isRecvFrame = true;
        findViewById(R.id.connecting_text).setVisibility(View.GONE);
        findViewById(R.id.loading_progress).setVisibility(View.GONE);
    }

    /**
     * Releases both renderers if they still exist, then finishes.
     */
    private void releaseRenderersAndFinish() {
        if (localRender != null) {
            localRender.release();
            localRender = null;
        }
        if (remoteRender != null) {
            remoteRender.release();
            remoteRender = null;
        }
        finish();
    }

    /**
     * Keeps the grabbed frame as bytes and opens the report dialog; a missing frame or a finishing
     * screen allows a new report instead.
     */
    private void onCaptureScreenReport(Bitmap bitmap) {
        // Clearing the flag lets the report button work again.
        if (bitmap == null || isFinishing()) {
            isReporting = false;
            return;
        }
        // These bytes are uploaded with an IMPROPER_VIDEO report.
        captureScreenData = Utils.bitmapToByteArray(bitmap);
        showReportDialog();
    }

    // ------------------------------------------------------------------
    // Paid call (caller pays per minute)
    // ------------------------------------------------------------------

    /**
     * PUT user/{me}/token with the call's token id. listener runs after a successful payment; without
     * enough tokens the call ends.
     */
    void doPayment(BaseActivity.DoneListener listener) {
        // Charges the call's token once on the server. Skipped when there is no token or the call
        // is ending. On success the returned balance is stored and the listener runs; a 402 ends
        // the call with a not-enough-tokens toast; other failures get only the base handling.
        if (tokenId == null || isDisconnecting)
            return;
        RequestParams params = new RequestParams();
        params.add("whereUseCode", tokenId);
        // The handler is tied to this activity through CallbackHandler's constructor.
        class PaymentCallbackHandler extends CallbackHandler {
            PaymentCallbackHandler() {
                super(DirectCallActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is trimmed so a leading space does not break the array check.
                    String response = new String(responseBody).trim();
                    // Accepts either a JSON array, using its first element, or a plain object; for
                    // example [{"tokenBalances":40}] stores 40. Parse errors are only logged, and
                    // the token display and listener still run.
                    JSONObject result = response.startsWith("[") ? new JSONArray(response).getJSONObject(0) : new JSONObject(response);
                    // The stored balance changes only when the field is present.
                    if (result.has("tokenBalances")) {
                        Utils.putSharedPrefInt(getString(R.string.pref_remain_token), result.getInt("tokenBalances"));
                    }
                } catch (Exception e) {
                    CustomLog.e(TAG, "doPayment : " + e.toString());
                }
                // Refreshes even when parsing failed.
                updateToken();
                if (listener != null) {
                    listener.done();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Only 402 ends the call; for example a 500 leaves the call running without a
                // charge.
                if (statusCode == 402) {
                    Utils.showSimpleToast(DirectCallActivity.this, R.string.LN_DIRECTCALL_END_NOT_ENOUGH_TOKEN);
                    mHandler.sendEmptyMessage(START_LOADING);
                    mHandler.sendEmptyMessage(STOP_CONNECT);
                }
            }
        }
        // The token to charge is sent as whereUseCode.
        ApiHelper.getInstance().useToken(params, new PaymentCallbackHandler());
    }

    /**
     * Starts at most one repeating payment timer, and none once teardown began.
     * DirectCallPaymentTask first runs after 1000 ms and then every 1000 ms; how often it actually
     * charges is decided inside that task.
     */
    private void startHostPaymentTimer() {
        if (mPaymentTimer != null || isDisconnecting)
            return;
        mPaymentTimer = new Timer();
        // A java.util.Timer runs its task on its own background thread, not the UI thread.
        mPaymentTimer.schedule(new DirectCallPaymentTask(this), 1000, 1000);
    }

    /**
     * Paid calls show the stored token balance; free calls show the free-use message.
     */
    private void showPaymentInfo() {
        if (isPaidCall) {
            int remain = Utils.getSharedPrefInt(getString(R.string.pref_remain_token), 0);
            Utils.showSimpleToast(this, getString(R.string.LN_DIRECTCALL_COST_BALANCE) + " : " + remain);
        } else {
            Utils.showSimpleToast(this, R.string.LN_DIRECTCALL_FREE_USE_FUNDS);
        }
    }

    // ------------------------------------------------------------------
    // Other user
    // ------------------------------------------------------------------

    /** The lookup of a caller who is not yet in the local tables is done. */
    private void onOtherUserFriendCheck() {
        // Re-reads the user after the lookup; when still missing or the screen is finishing,
        // nothing changes.
        UserInfo info = DBHelper.getInstance().getUser(otherUserCallNumber);
        if (info == null || isFinishing())
            return;
        userInfo = info;
        if (info.getLanguageCode() != null) {
            otherLanguageCode = info.getLanguageCode();
        }
        bindOtherUserProfile();
    }

    /**
     * Rebinds the profile after a thumbnail download unless the screen is finishing.
     */
    private void onOtherUserProfileRefresh() {
        if (isFinishing())
            return;
        bindOtherUserProfile();
    }

    /**
     * Toggles the other user's profile card.
     */
    private void onOtherProfileClick(View v) {
        View container = findViewById(R.id.user_profile_container);
        container.setVisibility(container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    // ------------------------------------------------------------------
    // Static bridges (called by the Activity.main helpers)
    // ------------------------------------------------------------------

    public static void invokeOtherProfileClick(DirectCallActivity activity, View v) {
        // Static bridges: the helper classes of this package hold only a DirectCallActivity
        // reference and reach its private members through these, each forwarding with no extra
        // logic unless noted.
        activity.onOtherProfileClick(v);
    }

    public static void invokeCheckTranslateClick(DirectCallActivity activity, View v) {
        activity.onCheckTranslateClick(v);
    }

    public static void invokeParentViewClick(DirectCallActivity activity, View v) {
        activity.onParentViewClick(v);
    }

    public static void invokeFilterTabLoad(DirectCallActivity activity, View v) {
        activity.loadFilterTab();
    }

    public static void invokeStickerPerfWarning(DirectCallActivity activity, View v) {
        // Both actions go to StickerPerfWarning.confirmIfNeeded, which decides which of them to
        // run.
        StickerPerfWarning.confirmIfNeeded(activity, new DirectCallActionRunnable(activity, 6), new DirectCallActionRunnable(activity, 7));
    }

    public static void invokeEmotionTabSelect(DirectCallActivity activity, View v) {
        activity.selectEmotionTab();
    }

    public static void invokeFilterTabClick(DirectCallActivity activity, View v) {
        activity.onFilterTabClick(v);
    }

    public static void invokeEmotionTabClick(DirectCallActivity activity, View v) {
        // Loads the emoticon tab and opens the panel even when there are no emoticons.
        activity.selectEmotionTab();
        activity.findViewById(R.id.include_wizard_view).setVisibility(View.VISIBLE);
    }

    public static void invokeSpeakerMuteClick(DirectCallActivity activity, View v) {
        activity.onSpeakerMuteClick(v);
    }

    public static void invokeHangupClick(DirectCallActivity activity, View v) {
        activity.onHangupClick(v);
    }

    public static void invokeCancelCallClick(DirectCallActivity activity, View v) {
        activity.onCancelCallClick(v);
    }

    public static void invokeLayoutRejectClick(DirectCallActivity activity, View v) {
        activity.onLayoutRejectClick(v);
    }

    public static void invokeReportClick(DirectCallActivity activity, View v) {
        activity.onReportClick(v);
    }

    public static void invokeLayoutPaymentClick(DirectCallActivity activity, View v) {
        activity.showPaymentInfo();
    }

    public static void invokeGiftPanelOpenClick(DirectCallActivity activity, View v) {
        activity.onGiftPanelOpenClick(v);
    }

    public static void invokeCameraChangeClick(DirectCallActivity activity, View v) {
        // Uses BaseActivity's camera-change flow with mode 2; its completion calls done on a
        // DirectCallListener with code 2.
        activity.onClickCameraChange(2, new com.zendaza.argo.Activity.main.DirectCallListener(activity, 2)::done, null);
    }

    public static void invokeTranslateSwitchClick(DirectCallActivity activity, View v) {
        activity.onTranslateSwitchClick(v);
    }

    public static void invokeLocalIceCandidate(DirectCallActivity activity, IceCandidate candidate) {
        activity.onLocalIceCandidateOnUi(candidate);
    }

    public static void invokeRemoteIceCandidate(DirectCallActivity activity, IceCandidate candidate) {
        activity.onRemoteIceCandidateOnUi(candidate);
    }

    public static void invokeLocalIceCandidatesRemoved(DirectCallActivity activity, IceCandidate[] candidates) {
        activity.onLocalIceCandidatesRemovedOnUi(candidates);
    }

    public static void invokeRemoteIceCandidatesRemoved(DirectCallActivity activity, IceCandidate[] candidates) {
        activity.onRemoteIceCandidatesRemovedOnUi(candidates);
    }

    public static void invokeRemoteDescription(DirectCallActivity activity, SessionDescription sdp) {
        activity.onRemoteDescriptionOnUi(sdp);
    }

    public static void invokeConnectedToRoom(DirectCallActivity activity, AppRTCClient.SignalingParameters params) {
        activity.onConnectedToRoomInternal(params);
    }

    public static void invokeIceConnected(DirectCallActivity activity, long delta) {
        activity.onIceConnectedOnUi(delta);
    }

    public static void invokeStartConnectPreview(DirectCallActivity activity, long acceptedAtMs, boolean isMobileNetwork) {
        activity.startConnectPreview(acceptedAtMs, isMobileNetwork);
    }

    public static void invokeStartConnectAfterPreview(DirectCallActivity activity, long acceptedAtMs, boolean isMobileNetwork) {
        activity.startConnectAfterPreview(acceptedAtMs, isMobileNetwork);
    }

    public static void invokeStartConnectCallee(DirectCallActivity activity) {
        activity.startConnect(false);
    }

    public static void invokeStartConnectCallerDelayed(DirectCallActivity activity) {
        activity.startConnect(true);
    }

    public static void invokePreviewCameraOpened(DirectCallActivity activity, int facing, Camera camera) {
        activity.onPreviewCameraOpened(facing, camera);
    }

    public static void invokePreviewCameraOpenFailed(DirectCallActivity activity, int facing) {
        activity.onPreviewCameraOpenFailed(facing);
    }

    public static void invokeOpenPreviewOnCameraThread(DirectCallActivity activity, int facing, SurfaceHolder holder) {
        activity.openPreviewOnCameraThread(facing, holder);
    }

    public static void invokeReleaseWorkerCamera(DirectCallActivity activity) {
        activity.releaseCamera();
    }

    public static void invokeCameraErrorRetry(DirectCallActivity activity) {
        activity.startPreview();
    }

    public static void invokeCameraSwitch(DirectCallActivity activity) {
        activity.switchCamera();
    }

    public static void invokeSendPresetChat(DirectCallActivity activity, String cacheKey, String enText, String original, String translated) {
        activity.sendTranslatedChat(cacheKey, enText, original, translated);
    }

    public static void invokeSendCustomChat(DirectCallActivity activity, String cacheKey, String enText, String original, String translated) {
        activity.sendTranslatedChat(cacheKey, enText, original, translated);
    }

    public static void invokeShowChatWithEnglish(DirectCallActivity activity, String originalText, String englishText, String translated) {
        // A null translation falls back to the English text the other side sent.
        activity.showRecieverChatLayout(originalText, translated != null ? translated : englishText);
    }

    public static void invokeSenderChatLayout(DirectCallActivity activity, String message, String translated) {
        activity.applySenderChatLayout(message, translated);
    }

    public static void invokeReceiverChatLayout(DirectCallActivity activity, String message, String translated) {
        activity.applyRecieverChatLayout(message, translated);
    }

    public static void invokeTranslateMessage(DirectCallActivity activity, String userInputMessage, String translated) {
        activity.sendTranslatedMessage(userInputMessage, translated);
    }

    public static void invokeCallSendGiftAnim(DirectCallActivity activity, String content) {
        // The sender also refreshes the token display, which the receive path does not.
        activity.showGiftAnim(content);
        activity.updateToken();
    }

    public static void invokeReceiveGiftAnim(DirectCallActivity activity, String content) {
        activity.showGiftAnim(content);
    }

    public static void invokePeerReactionUi(DirectCallActivity activity, String reaction, int session, long createdAt) {
        // Reads the field once, so a concurrent disconnect cannot null it between the checks.
        PeerConnectionClient client = activity.peerConnectionClient;
        // Plays a like only when the client's notePeerReaction accepts this session and the call
        // is not ending.
        if (client != null && client.notePeerReaction(session) && !activity.isDisconnecting) {
            activity.mHandler.sendEmptyMessage(LIKE_ANIMATION_START);
        }
    }

    public static void invokeFaceStickerTabLoad(DirectCallActivity activity) {
        activity.loadFaceStickerTab();
    }

    public static void invokeFaceStickerOff(DirectCallActivity activity) {
        activity.turnFaceStickerOff();
    }

    /** The other user's thumbnail, read on the DB thread (ValueDispatchCallable). */
    public static Object invokeOtherUserThumb(String userCallNumber) {
        // Runs on the DB thread; the single-element array is what showOtherUserThumb unpacks as
        // result[0].
        return new Object[] { DBHelper.getInstance().getUserThumbImg(userCallNumber) };
    }

    public static void invokeOtherUserThumbLoaded(DirectCallActivity activity, String userCallNumber, RadiusImageView thumbnail, Object[] result) {
        activity.showOtherUserThumb(userCallNumber, thumbnail, result);
    }

    public static void invokeFriendRequestAcceptDialog(DirectCallActivity activity, UserInfo userInfo, DialogInterface dialog, int which) {
        activity.addRequestApproval(userInfo);
    }

    public static void invokeFriendRequestDecline(DirectCallActivity activity, UserInfo userInfo, DialogInterface dialog, int which) {
        activity.addRequestDisapproval(userInfo);
    }

    public static void invokeReportDialogResult(DirectCallActivity activity, String userCallNumber, String reportCode) {
        activity.onReportDialogResult(userCallNumber, reportCode);
    }

    public static void invokeReportError(DirectCallActivity activity, String errorMessage) {
        activity.reportErrorOnUi(errorMessage);
    }

    public static void invokeCaptureScreenReport(DirectCallActivity activity, Bitmap bitmap) {
        activity.onCaptureScreenReport(bitmap);
    }

    public static void invokeOtherUserFriendCheck(DirectCallActivity activity) {
        activity.onOtherUserFriendCheck();
    }

    public static void invokeOtherUserProfileRefresh(DirectCallActivity activity) {
        activity.onOtherUserProfileRefresh();
    }

    public static void invokeProfileDoneListener(com.zendaza.argo.Activity.main.DirectCallListener listener) {
        listener.done();
    }

    /** 통화 중 새 통화 요청 거절. */
    public static void invokeNewCallRejectDialog(DirectCallActivity activity, DialogInterface dialog, int which) {
        // Rejects a new incoming call while this one continues.
        DirectCallBridgeManger.sendRejectDirectCallMessage(activity);
    }

    public static void invokeNewCallAcceptSend(DirectCallActivity activity) {
        activity.acceptCall();
    }

    /** 새 통화로 전환: 지금 통화 화면을 닫는다. */
    public static void invokeAcceptCallChange() {
        // Inside this class the simple name DirectCallListener means the nested interface below,
        // not the package-level class, so this is the bridge's listener; nothing happens when none
        // is registered.
        DirectCallListener listener = DirectCallBridgeManger.directCallListener;
        if (listener != null) {
            listener.onChangeCall();
        }
    }

    public static void invokeHostPaymentTimer(DirectCallActivity activity) {
        // Starts the repeating payment timer.
        activity.startHostPaymentTimer();
    }

    public static void invokeNewPowerCheck(DirectCallActivity activity) {
        activity.newPowerCheck();
    }

    public static void invokeReleaseRenderersAndFinish(DirectCallActivity activity) {
        activity.releaseRenderersAndFinish();
    }

    public static void handleAudioDeviceChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        // Logs device changes, like onAudioManagerDevicesChanged.
        CustomLog.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + device);
    }

    public static void invokeFriendRequestDialogNoop(DialogInterface dialog, int which) {
    }

    public static void invokeNewCallChangeNoop(DialogInterface dialog, int which) {
    }

    public static void invokeNewCallRequestNoop(DialogInterface dialog, int which) {
    }

    public static void invokeDataChannelUnavailableNoop(DialogInterface dialog, int which) {
    }

    public static void invokeInitComponentNoop() {
    }

    public static void invokeCallSendGiftNoop(String whereUseCode) {
    }

    // ------------------------------------------------------------------
    // Nested types
    // ------------------------------------------------------------------

    public interface CaptureData {
        /**
         * Receives a captured frame as a bitmap.
         */
        void onCapture(Bitmap bitmap);
    }

    /** The call-timeout task (CallTimeoutTask). */
    public interface CallTimeoutCallback {
        /**
         * Casts to CallTimeoutTask, so only that class may be passed; any other implementation
         * fails with ClassCastException.
         */
        static void sendCancelOnTimeout(CallTimeoutCallback callback) {
            CallTimeoutTask.invokeSendCancelNow((CallTimeoutTask) callback);
        }
    }

    /** The call-screen listener (DirectCallEvents), for the finish posted when no call client exists. */
    public interface FinishCallback {
        /**
         * Casts to DirectCallEvents; any other implementation fails with ClassCastException.
         */
        static void finishActivity(FinishCallback callback) {
            DirectCallEvents.invokeFinishOnCancel((DirectCallEvents) callback);
        }
    }

    /** The remote renderer's first-frame events (RemoteFirstFrameEvents). */
    public interface FrameReceiverCallback {
        /**
         * Casts to RemoteFirstFrameEvents before forwarding; other implementations fail the cast.
         */
        static void startReceivingFrames(FrameReceiverCallback callback) {
            RemoteFirstFrameEvents.invokeStartReceivingFramesIfActive((RemoteFirstFrameEvents) callback);
        }
    }

    /** The per-minute payment task (DirectCallPaymentTask). */
    public interface PaymentCallback {
        /**
         * Casts to DirectCallPaymentTask, so only the payment task itself can be passed.
         */
        static void invokeDoPayment(PaymentCallback callback) {
            DirectCallPaymentTask.invokeRunDoPayment((DirectCallPaymentTask) callback);
        }
    }

    /** The report request callback (DirectCallReportCallback). */
    public interface RetryCallback {
        /**
         * Casts to DirectCallReportCallback before forwarding.
         */
        static void showRetryToast(RetryCallback callback) {
            DirectCallReportCallback.invokeShowRetryToastOnUi((DirectCallReportCallback) callback);
        }
    }

    /** The local renderer's first-frame events (LocalFirstFrameEvents). */
    public interface SettingsRestoreCallback {
        /**
         * Casts to LocalFirstFrameEvents before forwarding.
         */
        static void restoreLastSettings(SettingsRestoreCallback callback) {
            LocalFirstFrameEvents.invokeApplyLastSettingsIfReady((LocalFirstFrameEvents) callback);
        }
    }

    /**
     * Events the bridge delivers to the active call screen. Its name shadows the package-level
     * DirectCallListener class inside this file, which is why that class is always written with
     * its full name here.
     */
    public interface DirectCallListener {
        void onCancel(String roomId);

        void onChangeCall();

        void onReject();

        void onHomeKeyPressed();

        void onAccountSanctioned();
    }
}
