/*
 * Shows a horizontal list of recently matched users with a detail panel for the selected one, and
 * lets the user report, delete, like or start a chat with that person. On creation it reads the
 * history rows from the database and trims them to MAX_HISTORY_COUNT. It then builds
 * HistoryIconItem entries in dataList and hands that list to HistoryRecyclerViewAdapter. Selecting
 * an item calls updateUI, which fills in the name, flag and matching time and then loads the
 * profile image through DbExecutor. Messages from other screens arrive through onMessage, and most
 * are posted to a main-looper Handler so the list and views change on the UI thread. The fields
 * currentCallNumber, mCurrentUser and currentPosition describe the selection, and every insert and
 * delete path resets them together with dataList.
 */
package com.zendaza.argo.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.ChatDialogActivity;
import com.zendaza.argo.Activity.main.UserProfileDialogActivity;
import com.zendaza.argo.Adapter.HistoryRecyclerViewAdapter;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.ReportDialog;
import com.zendaza.argo.Interface.FragmentLifeCycle;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.HistoryIconItem;
import com.zendaza.argo.Model.HistoryItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Others.FlagData;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Implements FragmentLifeCycle so a host can forward pause and resume through onPauseFragment and
 * onResumeFragment.
 */
public class HistoryFragment extends BaseFragment implements FragmentLifeCycle {
    /**
     * Call number of the user shown in the detail panel. updateUI sets it, and it is cleared to
     * null when the list becomes empty. The report, chat and profile actions all act on this
     * value.
     */
    String currentCallNumber;

    /**
     * UserInfo of the selected entry, taken from the database row that updateUI finds. The like
     * button and the token-success toast read it, and it is null after the list empties.
     */
    UserInfo mCurrentUser;
    private final String TAG = "HistoryFragment";
    /**
     * Inflated once and reused, so onCreateView returns the same view on later calls and
     * initComponent runs only once per fragment instance.
     */
    private View mView;
    private RecyclerView mRecyclerView;
    private HistoryRecyclerViewAdapter mRecyclerAdapter;
    /**
     * The same list object is handed to the adapter, so edits here appear after
     * notifyDataSetChanged. The newest entry is at index 0, and insertCallHistory keeps the size
     * at or below MAX_HISTORY_COUNT.
     */
    private ArrayList<HistoryIconItem> dataList;
    /**
     * Index of the selected item, starting at 0. onDeleteConfirmed deletes the entry at this
     * index.
     */
    private int currentPosition;
    /**
     * Message code sent to mHandler after a like succeeds.
     */
    private final int LIKE_CHANGED = 101;
    private ReportDialog mReportDialog;
    /**
     * Call numbers whose report request is still in flight. onReportConfirmed adds a number, and
     * it is removed when the request succeeds or fails, so a second confirmation does not send a
     * duplicate report. A synchronized set keeps concurrent adds and removes consistent.
     */
    private final Set<String> mReportingUsers = Collections.synchronizedSet(new HashSet<String>());

    /**
     * elapsedRealtime value recorded when the report dialog was last dismissed. A value of 0 means
     * it was never dismissed, and isJustAfterReportDialog then applies no guard.
     */
    private long mReportDialogClosedAt;
    // Taps arriving this soon after the report dialog closes are ignored.
    private static final long REPORT_DIALOG_CLOSE_GUARD_MS = 500;

    /**
     * Both the stored table (in deleteHistoryData) and the in-memory list (in insertCallHistory)
     * are cut to this size by dropping entries from the end. For example, 21 entries lose the last
     * one.
     */
    private static final int MAX_HISTORY_COUNT = 20;

    // Set while a delete is pending so repeated confirmations are ignored.
    private boolean isDeleting;

    /**
     * Positive button of the delete dialog. isDeleting stays true until removeHistoryUserAt or the
     * empty branch of deleteUser clears it, so a second confirmation before the removal runs is
     * ignored.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int id) {
        if (isDeleting) return;
        isDeleting = true;
        deleteUser(currentPosition);
    }

    /**
     * Records when the dialog closed so that a tap falling through the closing dialog onto the
     * buttons or image underneath can be filtered out.
     */
    private void onReportDialogClosed(DialogInterface dialog) {
        mReportDialogClosedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Example: if the dialog closed at 10000 ms, a tap at 10300 gives 300 < 500 and is ignored,
     * while a tap at 10600 is accepted. elapsedRealtime is monotonic, so changes to the wall clock
     * do not affect the window.
     */
    private boolean isJustAfterReportDialog() {
        return mReportDialogClosedAt != 0
                && SystemClock.elapsedRealtime() - mReportDialogClosedAt < REPORT_DIALOG_CLOSE_GUARD_MS;
    }

    /**
     * The result toast is shown even when this user was already reported or is being reported;
     * only the network request is deduplicated. The dialog is dismissed in both cases, which also
     * starts the tap guard.
     */
    private void onReportConfirmed(String userCallNumber, String reportCategory) {
        Utils.showSimpleToast(getActivity(), R.string.LN_CALL_REPORT_RESULT, Toast.LENGTH_SHORT);
        if (!isReportedOrReporting(userCallNumber)) {
            mReportingUsers.add(userCallNumber);
            reportUser(userCallNumber, reportCategory);
        }
        mReportDialog.dismiss();
    }

    /**
     * Checks two sources: the set of in-flight reports, and the map of finished reports cached in
     * DataCash under CASH_KEY_REPORT_USER_LIST. A null call number counts as not reported.
     */
    private boolean isReportedOrReporting(String userCallNumber) {
        if (userCallNumber == null) return false;
        if (mReportingUsers.contains(userCallNumber)) return true;
        HashMap<String, String> reportedUsers
                = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
        return reportedUsers != null && reportedUsers.containsKey(userCallNumber);
    }

    /**
     * Bound to the main looper, so work posted from network or database callbacks runs on the UI
     * thread. onDestroy clears anything still queued.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped. Runnables passed to
            // post() do not go through this method.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case LIKE_CHANGED:
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * One listener shared by the report, delete, chat and like buttons; onActionButtonClicked
     * dispatches on the view id.
     */
    private final View.OnClickListener onClickListener = this::onActionButtonClicked;
    public HistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later calls the view inflated earlier is returned without rebuilding it or rerunning
        // initComponent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_history, container, false);
            // FLAG_SECURE is set on the whole host window, not only this fragment, and blocks
            // screenshots and screen capture of it.
            if (ArgoConstants.shouldApplyFlagSecure()) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            initComponent();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token matches every pending runnable and message, so no queued list update
        // touches the view after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(FragmentMessage message, HashMap<String, Object> data) {
        CustomLog.e("ARGO","onMessage : "+ message.name());
        if (!isAdded()) {
            return;
        }
        if (message == FragmentMessage.HISTORY_INSERTED) {
            mHandler.post(() -> onHistoryInserted(data));
        } else if (message == FragmentMessage.HISTORY_PROFILE_UPDATE) {
            mHandler.post(() -> updateCallHistory((String) data.get("userCallNumber")));

        } else if (message == FragmentMessage.DELETE_HISTORY_USER) {
            mHandler.post(() -> removeHistoryUserFromMap(data));

        } else if (message == FragmentMessage.DELETE_ALL_HISTORY) {
            // A new empty list is created rather than clearing the old one, and
            // initHistoryRecyclerView builds a new adapter over it.
            dataList = new ArrayList<>();
            initHistoryRecyclerView();
            mView.findViewById(R.id.default_history_container).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.history_list_container).setVisibility(View.GONE);
        }
    }

    /**
     * With image bytes, hides the default container, shows the photo view and decodes the bytes
     * with Glide into it. With null, loads the default drawable for the user's gender into the
     * default image view and hides the photo view. updateUI calls it with null first, so the
     * placeholder is visible while the real bytes load.
     */
    private void applyProfileImage(@Nullable final byte[] profileImgData, final UserInfo user) {
        final ImageView history_user_img = (ImageView) mView.findViewById(R.id.history_user_img);

        if (profileImgData != null) {

            mView.findViewById(R.id.default_profile_img_container).setVisibility(View.GONE);
            history_user_img.setVisibility(View.VISIBLE);

            FragmentActivity activity = getActivity();
            // The options are set on the request one call at a time: asBitmap decodes to a Bitmap,
            // dontAnimate skips the fade, fitCenter scales the image, and DiskCacheStrategy.ALL
            // caches both source and result. into() then starts the load.
            DrawableTypeRequest<byte[]> request = Glide.with(activity).load(profileImgData);
            BitmapTypeRequest<byte[]> bitmapRequest = request.asBitmap();
            bitmapRequest.dontAnimate();
            bitmapRequest.fitCenter();
            bitmapRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            // A SimpleTarget receives the decoded bitmap, and the code sets it on the ImageView
            // itself.
            bitmapRequest.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    history_user_img.setImageBitmap(bitmap);
                }
            });

            // Scale is reset to 1 each time a real photo is applied.
            history_user_img.setScaleX(1);
            history_user_img.setScaleY(1);
        } else {
            ImageView mDefaultImgView = (ImageView) mView.findViewById(R.id.default_profile_img);

            // The default drawable is chosen from the user's gender code.
            final int mDrawableResource = GlobalApplication.getDefaultProfileResId(user.getGenderCode(), true, false);

            FragmentActivity activity = getActivity();
            DrawableTypeRequest<Integer> request = Glide.with(activity).load(mDrawableResource);
            request.dontAnimate();
            request.into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                    mDefaultImgView.setImageDrawable(drawable);
                }
            });
            history_user_img.setVisibility(View.GONE);
            mView.findViewById(R.id.default_profile_img_container).setVisibility(View.VISIBLE);
        }
        history_user_img.invalidate();
    }

    /**
     * Spends a token under the use code "P004". onActionButtonClicked uses the same code to look
     * up the price in the token cost cache.
     */
    private void onUseTokenConfirmed(DialogInterface dialog, int whichButton) {
        useToken("P004");
    }

    public static void onUseTokenCancelled(DialogInterface dialog, int whichButton) {
        // No-op: dismiss only.
    }

    /**
     * Receives the result of the DbExecutor query started in updateUI. It keeps the placeholder
     * when no bytes came back and drops the result when the fragment is detached. It also drops
     * the result when the selection changed after the query started. For example, if the user taps
     * A and then B quickly, A's bytes arrive after currentCallNumber became B and are discarded
     * instead of being painted over B.
     */
    private void onProfileImageLoaded(final String callNumberAtStart,
                                      final UserInfo userAtStart,
                                      @Nullable byte[] profileImgData) {
        if (profileImgData == null) return;
        if (!isAdded() || mView == null) return;

        if (callNumberAtStart.equals(this.currentCallNumber)) {
            applyProfileImage(profileImgData, userAtStart);
        }
    }

    /**
     * A null matchingTime is shown as empty text. currentCallNumber is set before the lookups
     * below, any of which can return early.
     */
    private void updateUI(String userCallNumber, String matchingTime) {
        final String matchingTimeText = (matchingTime != null) ? matchingTime : "";
        this.currentCallNumber = userCallNumber;
        CustomLog.e(TAG,"updateUI, "+userCallNumber);

        // Which container is shown depends on dataList, not on the database result.
        if(dataList.isEmpty()) {
            mView.findViewById(R.id.default_history_container).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.history_list_container).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.default_history_container).setVisibility(View.GONE);
            mView.findViewById(R.id.history_list_container).setVisibility(View.VISIBLE);
        }

        final ImageView history_flag_img = (ImageView) mView.findViewById(R.id.history_flag_img);
        final TextView history_user_name = (TextView) mView.findViewById(R.id.history_user_name);
        final TextView history_user_flag_text = (TextView) mView.findViewById(R.id.history_user_flag_text);
        final TextView history_matching_time = (TextView) mView.findViewById(R.id.history_matching_time);

        // Reads every history row from the database to get this user's full UserInfo, because
        // dataList holds only the call number, matching time and gender.
        final ArrayList<HistoryItem> historyUserList = DBHelper.getInstance().getAllHistoryUserList();    // UI 표시용 자료.
        if (historyUserList == null) return;

        //callNumber로 인덱스 검색.
        int arrayindex = -1;
        // The loop does not break, so if a call number appears more than once the last match wins.
        for (int i = 0; i < historyUserList.size(); i++) {
            if (historyUserList.get(i).getUserInfo().getUserCallNumber().equals(userCallNumber))
                arrayindex = i;
        }

        // When the user is not found, the panel keeps whatever it showed before.
        if (arrayindex == -1) return;
        final UserInfo userAtStart = historyUserList.get(arrayindex).getUserInfo();
        mCurrentUser = userAtStart;

        //유저이름 입력
        history_user_name.setText(userAtStart.getUserName());
        //국가코드 입력
        if (userAtStart.getCountryCode() != null) {
            history_user_flag_text.setText(UserInfo.getDisplayCountryCode(userAtStart.getCountryCode()));
            FlagData.Country country = FlagData.valueOf(userAtStart.getCountryCode());
            int imgID = country.getDrawableId();
            FragmentActivity activity = getActivity();
            DrawableTypeRequest<Integer> b = Glide.with(activity).load(imgID);
            b.fitCenter();
            b.into(history_flag_img);
        }
        //매칭시간 입력
        history_matching_time.setText(matchingTimeText);

        // Shows the placeholder first; onProfileImageLoaded applies the real bytes once they have
        // been read.
        applyProfileImage(null, userAtStart);

        // The call number and UserInfo are captured so the callback can check that the selection
        // has not changed while the image was being read.
        DbExecutor.query(
                () -> loadProfileImageBytes(userCallNumber),
                profileImgData -> onProfileImageLoaded(userCallNumber, userAtStart, profileImgData));
    }

    /**
     * Makes sure the DBHelper singleton exists before any query. It then loads and trims the
     * history, builds the adapter, wires the listeners and selects the first item.
     */
    private void initComponent() {
        DBHelper db = DBHelper.getInstance();
        // getInstance returns null until setInstance has been called with a context.
        if (db == null) {
            DBHelper.setInstance(getContext());
        }

        // The list returned is already trimmed to MAX_HISTORY_COUNT and keeps the database order,
        // so the row at index 0 becomes the first icon.
        final ArrayList<HistoryItem> historyUserList = deleteHistoryData();
        dataList = new ArrayList<>();

        for (int i = 0; i < historyUserList.size(); i++) {
            HistoryItem historyItem = historyUserList.get(i);
            String userCallNumber = historyItem.getUserInfo().getUserCallNumber();
            String matchingTime = historyItem.getMatchingTime();
            String gender_code = historyItem.getUserInfo().getGenderCode();

            HistoryIconItem iconData = new HistoryIconItem(userCallNumber, matchingTime, gender_code);

            dataList.add(iconData);
        }

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.history_profile_list);
        // Horizontal, not reversed, so index 0 is at the start of the strip.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        initHistoryRecyclerView();

        mView.findViewById(R.id.history_find_new_friend).setOnClickListener(this::onPreviewButtonClicked);
        mView.findViewById(R.id.history_image_container).setOnClickListener(this::onProfileImageClicked);

        // When there are entries, item 0 is selected and displayed, which matches the initial
        // currentPosition of 0. Otherwise the empty-state container is shown.
        if (mRecyclerAdapter.getItemCount() != 0) {
            mView.findViewById(R.id.default_history_container).setVisibility(View.GONE);
            mRecyclerAdapter.setSelected(0);
            HistoryIconItem historyIconItem = mRecyclerAdapter.getItem(0);
            if (historyIconItem != null) {
                updateUI(historyIconItem.getUserCallNumber(), historyIconItem.getMatchingTime());
            }
            mRecyclerAdapter.notifyDataSetChanged();
        } else {
            mView.findViewById(R.id.default_history_container).setVisibility(View.VISIBLE);
        }

        mView.findViewById(R.id.history_report_btn).setOnClickListener(onClickListener);
        mView.findViewById(R.id.history_delete_btn).setOnClickListener(onClickListener);
        mView.findViewById(R.id.history_chat_btn).setOnClickListener(onClickListener);
        mView.findViewById(R.id.history_like_btn).setOnClickListener(onClickListener);
    }

    private void initHistoryRecyclerView() {
        // Needs to run again whenever dataList is replaced by a new object, because the adapter
        // keeps the list it was given here.
        mRecyclerAdapter = new HistoryRecyclerViewAdapter(getContext(), dataList);
        mRecyclerAdapter.setOnItemClickListener(this::onHistoryItemSelected);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Opens the chat at once for a user already in FriendTable. Otherwise it sends a friend
     * request, and saveUserData opens the chat after a 200 response.
     */
    final void startChatAndAddUser(String userCallNumber) {
        int friend_check = DBHelper.getInstance().isInserted("FriendTable", userCallNumber);

        //이미 친구요청보내고 가지고 있는 친구라면 대화방으로 넘어간다.
        if (friend_check != DBHelper.NO_DATA) {
            startChatActivity(userCallNumber);
        } else {
            //아니라면 친구추가요청 소켓을 날린다.
            addFriendFromHistoryUser(userCallNumber);
        }
    }

    private void addFriendFromHistoryUser(String userCallNumber) {
        // A 200 response continues to saveUserData, and any other success code does nothing. On
        // failure, 403 and 404 get their own toasts, and other codes are left to
        // CallbackHandler.onFailure.
        ApiHelper.getInstance().userAddFriend(userCallNumber, null, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    saveUserData(userCallNumber);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 403) {
                    Utils.showSimpleToast(HistoryFragment.this.getContext(), R.string.LN_FRIEND_STOP_USER);
                } else if (statusCode == 404) {
                    Utils.showSimpleToast(HistoryFragment.this.getContext(), R.string.LN_FRIEND_LEAVE_USER);
                }
            }
        });
    }

    /**
     * Runs after the server accepted the request. It builds a local FriendItem with status NORMAL
     * and relation REQ and copies the profile image. It then notifies the other screens, sends the
     * request message and writes the user and friend rows before opening the chat. It returns
     * early if there is no joined history row for this call number.
     */
    private void saveUserData(String userCallNumber) {
        HistoryItem historyItem = DBHelper.getInstance().getJoinedHistoryUser(userCallNumber);
        if (historyItem == null) return;
        UserInfo mTempUserInfo = historyItem.getUserInfo();


        FriendItem mFriendItem = new FriendItem();
        mFriendItem.setModDateGMT(mTempUserInfo.getModDateGMT());
        mFriendItem.setFriendStatusCode("NORMAL");
        mFriendItem.setFriendUserCallNumber(userCallNumber);
        mFriendItem.setFriendUser(mTempUserInfo);
        mFriendItem.setRelationStatus(ArgoConstants.FriendRequestSubType.REQ.ordinal());

        byte[] mProfileImg = DBHelper.getInstance().getUserProfileImg(userCallNumber);
        if (mProfileImg != null) {
            DBHelper.getInstance().insertProfileImg(mTempUserInfo.getUserCallNumber(), mProfileImg);
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("userCallNumber", userCallNumber);
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            // ADD_USER and REFRESH are sent to the fragments at these indices, each carrying the
            // call number.
            mainActivity.sendMessageToFragment(11, FragmentMessage.ADD_USER, data);
            mainActivity.sendMessageToFragment(12, FragmentMessage.REFRESH, data);
        }

        // The message is formatted in the recipient's language, picked from their language code,
        // and includes the local user's name, because the recipient is the one who reads it.
        String message = String.format(
                Utils.getLocalizedResources(getContext(), Utils.safeLocale(mTempUserInfo.getLanguageCode())).getString(R.string.LN_FRIEND_RECV_FRIEND)
                , ArgoConstants.MY_USER_INFO.getUserName()
        );

        sendAddFriendMessage(userCallNumber, message);

        String toastmessage = String.format(
                getResources().getString(R.string.LN_FRIEND_SEND_FRIEND),
                mTempUserInfo.getUserName());

        // The user row is written before the friend row that refers to it.
        DBHelper.getInstance().insertUser(mTempUserInfo);
        DBHelper.getInstance().insertFriend(mFriendItem);

        startChatActivity(userCallNumber);
    }

    /**
     * Archives the message under currentCallNumber. The LastChatHistory row is inserted for the
     * first message with this peer and updated afterwards.
     */
    private void saveChatMessage(String message) {
        ChatContent chatContent = new ChatContent(false, 10, message);
        DBHelper.getInstance().saveChatArchive(currentCallNumber, chatContent);
        if (DBHelper.getInstance().isInserted("LastChatHistory", currentCallNumber) == DBHelper.NO_DATA) {
            DBHelper.getInstance().insertLastChat(currentCallNumber, chatContent);
            return;
        }
        DBHelper.getInstance().updateLastChat(currentCallNumber, chatContent);
    }

    /**
     * Sends nothing when the peer is in BeCutoutTable. Otherwise the XMPP request message is sent
     * only when getFriendRelation returns NO_DATA.
     */
    private void sendAddFriendMessage(String friend_id, String message) {
        int friend_check = DBHelper.getInstance().getFriendRelation(friend_id);
        int cutoutData_check = DBHelper.getInstance().isInserted("BeCutoutTable", friend_id);

        if (cutoutData_check != DBHelper.NO_DATA) return;

        if (friend_check == DBHelper.NO_DATA && friend_check != ArgoConstants.FriendRequestSubType.IGNORE.ordinal()) {
            ChatXMPP.getInstance().sendFriendRelationMsg(friend_id, message, ArgoConstants.FriendRequestSubType.REQ.ordinal());
        }
    }

    /**
     * Started through the activity with request code 2020, so the result goes to the activity's
     * onActivityResult, not to this fragment's.
     */
    private void startChatActivity(String userCallNumber) {
        Intent mIntent = new Intent(getContext(), ChatDialogActivity.class);
        mIntent.putExtra("userCallNumber", userCallNumber);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        getActivity().startActivityForResult(mIntent, 2020);
    }

    /**
     * Returns early when a report dialog is already showing, so double taps do not stack dialogs.
     * The dismiss listener feeds the tap guard.
     */
    private void showReportDialog() {
        if (mReportDialog != null && mReportDialog.isShowing()) return;
        mReportDialog = new ReportDialog(getContext(), currentCallNumber, ReportDialog.ReportType.history, this::onReportConfirmed);
        mReportDialog.setOnDismissListener(this::onReportDialogClosed);
        mReportDialog.show();
        if (mReportDialog != null) {
            mReportDialog.ready();
        }
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap; the user must pick Continue,
     * which spends a token, or Cancel.
     */
    private void showUseTokenDialog(String message) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.LN_CONTINUE), this::onUseTokenConfirmed);
        builder.setNegativeButton(R.string.LN_CANCEL, HistoryFragment::onUseTokenCancelled);
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * On success it shows a toast, but only while the fragment is added. When the UserInfo has a
     * like count, it also adds one to that count and updates the UserTable row when isInserted
     * returns 25535. It then sends the XMPP like message and sends LIKE_CHANGED to the handler.
     * Example: a count of "7" becomes "8", and an unparsable count restarts from 0 and is saved as
     * "1".
     */
    private void likeItUser(UserInfo userInfo) {
        ApiHelper.getInstance().likeItUser(userInfo.getUserCallNumber(), new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int likeItCount = 0;
                if (isAdded()) {
                    Utils.showSimpleToast(HistoryFragment.this.getContext(), R.string.LN_CALL_SEND_LIKEIT, Toast.LENGTH_SHORT);
                }
                if (userInfo.getLikeItCount() != null) {
                    try {
                        likeItCount = Integer.parseInt(userInfo.getLikeItCount());
                    } catch (NumberFormatException ne) {
                        ne.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    likeItCount++;
                    userInfo.setLikeItCount(Integer.toString(likeItCount));

                    if (DBHelper.getInstance().isInserted("UserTable", userInfo.getUserCallNumber()) == 25535) {
                        DBHelper.getInstance().updateUser(userInfo.getUserCallNumber(), userInfo);
                    }

                    ChatXMPP.getInstance().sendLikeItMsg(userInfo.getUserCallNumber());

                    CustomLog.v(TAG, "historyFragment like it User, "+userInfo.getUserCallNumber());
                    Message msg = new Message();
                    msg.what = LIKE_CHANGED;
                    mHandler.sendMessage(msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // 409 gets the "already liked" toast, shown only while the fragment is added.
                if (statusCode == 409 && isAdded()) {
                    Utils.showSimpleToast(HistoryFragment.this.getContext(), R.string.LN_CALL_ALLREADY_LIKEIT, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Static, so it can run on DbExecutor without touching the fragment. It returns null when the
     * database is not initialised, which onProfileImageLoaded treats as having no image.
     */
    static byte[] loadProfileImageBytes(String userCallNumber) {
        DBHelper db = DBHelper.getInstance();
        if (db == null) return null;
        return db.getUserProfileImg(userCallNumber);
    }

    /**
     * Deletes the database row for the entry at pos, keyed by call number and matching time so
     * only that one history entry goes, then removes the selected entry from the adapter. It then
     * selects the first remaining entry or shows the empty state, and finally clears isDeleting so
     * the delete button works again.
     */
    private void removeHistoryUserAt(int pos) {
        HistoryIconItem historyIconItem = mRecyclerAdapter.getItem(pos);
        if (historyIconItem != null)
            DBHelper.getInstance().deleteHistoryUser(historyIconItem.getUserCallNumber(), historyIconItem.getMatchingTime());
        mRecyclerAdapter.removeItem(currentPosition);
        mRecyclerAdapter.notifyDataSetChanged();
        if (mRecyclerAdapter.getItemCount() != 0) {
            // After a deletion the selection always returns to index 0.
            currentPosition = 0;
            HistoryIconItem item = mRecyclerAdapter.getItem(0);
            mRecyclerAdapter.setSelected(currentPosition);
            if (item != null) {
                updateUI(item.getUserCallNumber(), item.getMatchingTime());
            }
        } else {
            mView.findViewById(R.id.default_history_container).setVisibility(View.VISIBLE);
            currentCallNumber = null;
            mCurrentUser = null;
        }
        isDeleting = false;
    }

    /**
     * An IMPROPER_PHOTO report resizes the stored profile image to fit 720 by 480 and sends it
     * with the report. If resizing fails, the report is still sent without a picture. Other
     * categories are sent without any image. Success stores the time in the cached reported-users
     * map, and any failure removes the call number from mReportingUsers so the user can try again.
     */
    private void reportUser(final String userCallNumber, final String reportCategory) {

        if (reportCategory.equals("IMPROPER_PHOTO")) {
            byte[] imageBytes = null;
            try {
                imageBytes = DBHelper.getInstance().getUserProfileImg(userCallNumber);

                Utils.resizeImageWithSize(imageBytes, 720, 480,
                        new Utils.ImageResizeListener() {
                            @Override
                            public void onComplete(InputStream inputstream) {
                                CustomLog.e("ARGO", "create report image");
                                uploadReportPicture(userCallNumber, reportCategory, inputstream);
                            }

                            @Override
                            public void onFail() {
                                CustomLog.e("ARGO", "Failed creating report image");
                                uploadReportPicture(userCallNumber, reportCategory, null);
                            }
                        });
            } catch (Exception e) {
                // An exception thrown before a request was sent, for example while reading or
                // resizing the image, also releases the in-flight mark.
                e.printStackTrace();
                mReportingUsers.remove(userCallNumber);
            }
        } else {
            RequestParams params = new RequestParams();
            params.add("reportCode", reportCategory);
            params.add("reportCategory", "USER");

            ApiHelper.getInstance().reportUser(userCallNumber, params, new CallbackHandler(getContext()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Date ts = new Date();
                    // The time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time
                    // zone.
                    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sdfTime.format(ts);

                    HashMap<String, String> reportedUsers
                            = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);

                    reportedUsers.put(userCallNumber, time);
                    // The updated map is put back into DataCash under the same key.
                    DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, reportedUsers);
                    mReportingUsers.remove(userCallNumber);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    mReportingUsers.remove(userCallNumber);
                    Utils.showSimpleToast(HistoryFragment.this.getContext(), R.string.LN_RETRY);
                }
            }, null);
        }
    }

    /**
     * Sends the same report parameters as the path without a photo, with the resized image
     * attached. A null stream sends the report without a picture.
     */
    private void uploadReportPicture(final String userCallNumber, final String reportCategory, InputStream inputStream) {
        RequestParams params = new RequestParams();
        params.add("reportCode", reportCategory);
        params.add("reportCategory", "USER");

        ApiHelper.getInstance().reportUser(userCallNumber, params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Date ts = new Date();
                SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = sdfTime.format(ts);

                HashMap<String, String> reportedUsers
                        = (HashMap<String, String>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_REPORT_USER_LIST);
                reportedUsers.put(userCallNumber, time);
                DataCash.getInstance().put(DataCashKeys.CASH_KEY_REPORT_USER_LIST, reportedUsers);
                mReportingUsers.remove(userCallNumber);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mReportingUsers.remove(userCallNumber);
                Utils.showSimpleToast(HistoryFragment.this.getContext(), R.string.LN_RETRY);
            }
        }, inputStream);
    }

    /**
     * A null use code leaves out the whereUseCode parameter. The response is read as a JSON array
     * whose first object has "result" and "tokenBalances". On SUCCESS the balance is stored in
     * shared preferences and the preview screen is told to refresh it. A toast is then posted, and
     * startChatAndAddUser runs. Parse errors are only logged.
     */
    private void useToken(String whereUseCode) {
        RequestParams params = new RequestParams();
        if (whereUseCode != null) {
            params.add("whereUseCode", whereUseCode);
        }
        ApiHelper.getInstance().useToken(params, new CallbackHandler(getContext()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONArray array = new JSONArray(response);
                    if (array.getJSONObject(0).getString("result").equals("SUCCESS")) {
                        int tokenBalances = array.getJSONObject(0).getInt("tokenBalances");
                        Utils.putSharedPrefInt(HistoryFragment.this.getString(R.string.pref_remain_token), tokenBalances);
                        MainActivity mainActivity = (MainActivity) HistoryFragment.this.getActivity();
                        if (mainActivity != null) {
                            mainActivity.sendMessageToFragment(14, FragmentMessage.PREVIEW_UPDATE_TOKEN, null);
                        }
                        // Posted to mHandler so the toast is built and shown on the main thread.
                        mHandler.post(() -> {
                            String message = String.format(HistoryFragment.this.getString(R.string.LN_FRIEND_SEND_FRIEND),
                                    mCurrentUser.getUserName());
                            Utils.showSimpleToast(HistoryFragment.this.getContext(), message);
                        });
                        startChatAndAddUser(currentCallNumber);
                    }
                } catch (Exception e) {
                    CustomLog.e("ARGO", "Exception : " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // 402 means the balance is too low and shows the "cash needed" toast. Other codes
                // are left to CallbackHandler.onFailure.
                if (statusCode == 402) {
                    Utils.showSimpleToast(HistoryFragment.this.getContext(),
                            HistoryFragment.this.getString(R.string.LN_CASH_NEED));
                }
            }
        });
    }

    /**
     * Casts the host activity to MainActivity to switch to the preview page.
     */
    private void onPreviewButtonClicked(View v) {
        ((MainActivity)getActivity()).movePreviewPage();
    }

    /**
     * Static so it can be run by DbExecutor from a lambda without holding the fragment.
     */
    private static void purgePassedPeer(final String userCallNumber) {
        DBHelper.getInstance().purgePassedPeer(userCallNumber);
    }

    /**
     * Opens the profile dialog for currentCallNumber, flagged as coming from history. Taps inside
     * the report-dialog guard window are ignored.
     */
    private void onProfileImageClicked(View v) {
        if (isJustAfterReportDialog()) return;

        CustomLog.v(TAG, "history_user_img touched");
        Intent intent = new Intent(getContext(), UserProfileDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("userCallNumber", currentCallNumber);
        intent.putExtra("isHistory", true);
        startActivity(intent);
    }

    private void onHistoryItemSelected(View v, int pos) {
        // Tapping the item that is already selected does nothing.
        if (currentPosition != pos) {
            currentPosition = pos;
            mRecyclerAdapter.setSelected(pos);
            HistoryIconItem historyIconItem = mRecyclerAdapter.getItem(pos);
            if (historyIconItem == null) {
                return;     // Out of array.
            }
            updateUI(historyIconItem.getUserCallNumber(), historyIconItem.getMatchingTime());
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static so it can run on DbExecutor. It deletes the single history row for this call number
     * and matching time, then the passed-peer data for that call number.
     */
    private static void deleteHistoryItem(HistoryIconItem historyIconItem) {
        DBHelper.getInstance().deleteHistoryUser(historyIconItem.getUserCallNumber(), historyIconItem.getMatchingTime());
        // 피어로 부터 패스헌정보를 삭제 한다.
        DBHelper.getInstance().purgePassedPeer(historyIconItem.getUserCallNumber());
    }

    /**
     * Taps inside the report-dialog guard window are ignored first. Report shows the result toast
     * instead of the dialog when the user is already reported or being reported. Delete asks for
     * confirmation. Chat goes straight ahead for friends; for others the "P004" price decides
     * between the spend dialog and the purchase dialog.
     */
    private void onActionButtonClicked(View v) {
        if (isJustAfterReportDialog()) return;
        int id = v.getId();
        if (id == R.id.history_report_btn) {
            if (isReportedOrReporting(currentCallNumber)) {
                Utils.showSimpleToast(getActivity(), R.string.LN_CALL_REPORT_RESULT, Toast.LENGTH_SHORT);
                return;
            }
            showReportDialog();
        } else if (id == R.id.history_delete_btn) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.LN_DELETE), this::onDeleteConfirmed);
            builder.setNegativeButton(getString(R.string.LN_CANCEL), null);
            builder.setMessage(getString(R.string.LN_MATCH_DELETE_QUESTION));
            builder.create().show();
        } else if (id == R.id.history_chat_btn) {
            int relation = DBHelper.getInstance().getFriendRelation(currentCallNumber);
            // Any relation value other than NO_DATA counts as an existing relation and skips the
            // token charge.
            if (relation != DBHelper.NO_DATA) {
                startChatAndAddUser(currentCallNumber);
                return;
            }
            HashMap<String, Integer> tokenCost
                    = (HashMap<String, Integer>) DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST);

            // When no token cost table is cached, the chat tap does nothing.
            if (tokenCost != null) {
                Integer costValue = tokenCost.get("P004");
                int cost = costValue;

                String message = String.format(getString(R.string.LN_MATCH_PAYMENT), costValue);

                // checkToken decides between the dialog that spends tokens and the purchase
                // dialog.
                if (Utils.checkToken(getContext(), cost)) {
                    showUseTokenDialog(message);
                } else {
                    Utils.createPurchaseDialog(getContext(), message)
                            .addConfirmDialogListener(new CustomConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    GotoPurchaseActivity();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        } else if (id == R.id.history_like_btn) {
            // Likes the user held in mCurrentUser.
            likeItUser(mCurrentUser);
        }
    }

    /**
     * Loads every history row and removes rows from the end until MAX_HISTORY_COUNT remain,
     * deleting each removed row from the database and queueing its passed-peer purge on
     * DbExecutor. Example: 23 rows means the last 3 are deleted and 20 are returned. On an
     * exception it returns the rows loaded so far, or an empty list if none were loaded.
     */
    private ArrayList<HistoryItem> deleteHistoryData() {
        ArrayList<HistoryItem> historyUserList = null;
        try {
            historyUserList = DBHelper.getInstance().getAllHistoryUserList();

            // MAX 카운트보다 크면 짤라.
            while (historyUserList.size() > MAX_HISTORY_COUNT) {
                //리스트상의 맨 마지막 유저를 삭제한다.
                HistoryItem data = historyUserList.remove(historyUserList.size() - 1);
                DBHelper.getInstance().deleteHistoryUser(data.getUserInfo().getUserCallNumber(), data.getMatchingTime());
                CustomLog.e(TAG, "Delete excess history, " + data.getUserInfo().getUserCallNumber());

                // 피어로부터 패쓰된 정보를 삭제 한다.
                final String callNumber = data.getUserInfo().getUserCallNumber();
                // The call number is copied to a final local so the lambda can capture it.
                DbExecutor.execute(() -> purgePassedPeer(callNumber));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return historyUserList != null ? historyUserList : new ArrayList<>();
    }

    /**
     * Synchronized on the fragment. The removal is posted to the main handler. If the adapter is
     * already empty, it only shows the empty state and clears isDeleting so a later delete is not
     * blocked.
     */
    private synchronized void deleteUser(final int pos) {
        CustomLog.e("ARGO", "deleteUser, " + pos);
        if (mRecyclerAdapter.getItemCount() != 0) {
            mHandler.post(() -> removeHistoryUserAt(pos));
        } else {
            mView.findViewById(R.id.default_history_container).setVisibility(View.VISIBLE);
            isDeleting = false;
        }
    }

    /**
     * Puts the new entry at the front, trims the list, selects index 0 and shows the new user.
     * Example: a full list of 20 grows to 21, the last entry is removed, and its history row and
     * passed-peer data are deleted in the background. A call number with no joined row is ignored.
     */
    private void insertCallHistory(String callNumber) {
        CustomLog.e("ARGO", "historyInserted, " + callNumber);
        HistoryItem historyItem = DBHelper.getInstance().getJoinedHistoryUser(callNumber);

        if (historyItem == null) return;
        String matchingTime = historyItem.getMatchingTime();
        String genderCode = historyItem.getUserInfo().getGenderCode();

        HistoryIconItem item = new HistoryIconItem(callNumber, matchingTime, genderCode);
        dataList.add(0, item);

        while (dataList.size() > MAX_HISTORY_COUNT) {
            HistoryIconItem deletedItem = dataList.remove(dataList.size() - 1);
            // Each pass captures its own deletedItem, so every queued task deletes a different
            // entry.
            DbExecutor.execute(() -> deleteHistoryItem(deletedItem));
        }

        currentPosition = 0;
        mRecyclerAdapter.setSelected(0);
        mRecyclerAdapter.notifyDataSetChanged();
        updateUI(callNumber, matchingTime);
    }

    /**
     * Deletes every history row for this call number with the one-argument deleteHistoryUser. It
     * removes all matching entries from dataList, then shows the empty state or selects the first
     * entry. A missing call number does nothing.
     */
    private void removeHistoryUserFromMap(HashMap<String, Object> data) {
        String callNumber = (String) data.get("userCallNumber");
        if (callNumber == null) return;

        DBHelper.getInstance().deleteHistoryUser(callNumber);

        // Walks backwards so removing an entry does not shift the indices of entries not yet
        // checked.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (callNumber.equals(dataList.get(i).getUserCallNumber())) {
                dataList.remove(i);
            }
        }
        mRecyclerAdapter.notifyDataSetChanged();
        if (dataList.isEmpty()) {
            mView.findViewById(R.id.default_history_container).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.history_list_container).setVisibility(View.GONE);
            currentCallNumber = null;
            mCurrentUser = null;
            return;
        } else {
            currentPosition = 0;
            mRecyclerAdapter.setSelected(currentPosition);
            HistoryIconItem historyIconItem = mRecyclerAdapter.getItem(0);
            if (historyIconItem != null) {
                updateUI(historyIconItem.getUserCallNumber(), historyIconItem.getMatchingTime());
            }
        }
    }

    private void onHistoryInserted(HashMap<String, Object> data) {
        String callNumber = (String) data.get("userCallNumber");
        insertCallHistory(callNumber);
    }

    /**
     * Re-reads the joined row and refreshes the adapter only when the updated user is at index 0.
     * The detail panel then switches to this user through updateUI.
     */
    private void updateCallHistory(String callNumber) {
        CustomLog.e("ARGO", "historyUpdated, " + callNumber);
        HistoryItem historyItem = DBHelper.getInstance().getJoinedHistoryUser(callNumber);

        if (historyItem == null) return;
        String matchingTime = historyItem.getMatchingTime();

        if (dataList.size() != 0) {
            if (dataList.get(0).getUserCallNumber().equals(callNumber)) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
        updateUI(callNumber, matchingTime);
    }

    @Override
    public void onPauseFragment() {
        // Forwards to the fragment's own onPause when the host signals this page lost focus.
        onPause();
    }

    @Override
    public void onResumeFragment() {
        onResume();
    }

    // Static entry points used by HistoryClickListener, HistoryDialogClickListener,
    // HistoryFragmentCallbacks, HistoryRunnable and the shared dispatchers.
    static void onActionButtonClicked(HistoryFragment fragment, View v) {
        // These static forwarders call the matching instance method on the given fragment.
        fragment.onActionButtonClicked(v);
    }

    static void onPreviewButtonClicked(HistoryFragment fragment, View v) {
        fragment.onPreviewButtonClicked(v);
    }

    static void onProfileImageClicked(HistoryFragment fragment, View v) {
        fragment.onProfileImageClicked(v);
    }

    static void onDeleteConfirmed(HistoryFragment fragment, DialogInterface dialog, int which) {
        fragment.onDeleteConfirmed(dialog, which);
    }

    static void onUseTokenConfirmed(HistoryFragment fragment, DialogInterface dialog, int which) {
        fragment.onUseTokenConfirmed(dialog, which);
    }

    static void onReportConfirmed(HistoryFragment fragment, String userCallNumber, String reportCategory) {
        fragment.onReportConfirmed(userCallNumber, reportCategory);
    }

    static void onHistoryItemSelected(HistoryFragment fragment, View v, int pos) {
        fragment.onHistoryItemSelected(v, pos);
    }

    static void onHistoryInserted(HistoryFragment fragment, HashMap<String, Object> data) {
        fragment.onHistoryInserted(data);
    }

    static void onHistoryUpdated(HistoryFragment fragment, HashMap<String, Object> data) {
        // Calls updateCallHistory directly on the caller's thread, without the handler post that
        // onMessage uses.
        fragment.updateCallHistory((String) data.get("userCallNumber"));
    }

    static void removeHistoryUserFromMap(HistoryFragment fragment, HashMap<String, Object> data) {
        fragment.removeHistoryUserFromMap(data);
    }

    static void onDialogDismiss(HistoryFragment fragment, DialogInterface dialog) {
        fragment.onReportDialogClosed(dialog);
    }

    static void onProfileImageLoaded(HistoryFragment fragment, String callNumberAtStart, UserInfo userAtStart, byte[] profileImgData) {
        fragment.onProfileImageLoaded(callNumberAtStart, userAtStart, profileImgData);
    }

    static void removeHistoryUserAt(HistoryFragment fragment, int pos) {
        // Calls removeHistoryUserAt directly, which also clears isDeleting at the end.
        fragment.removeHistoryUserAt(pos);
    }

    static void handleHistoryId(String userCallNumber) {
        // Removes only the passed-peer data; the history row is left in place.
        purgePassedPeer(userCallNumber);
    }

    static void handleHistoryIcon(HistoryIconItem historyIconItem) {
        // Deletes both the history row and the passed-peer data for this item.
        deleteHistoryItem(historyIconItem);
    }

}
