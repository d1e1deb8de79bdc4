/*
 * Turns an incoming push intent into a status-bar notification that shows the sender's name and
 * profile picture. When the local database does not have the sender, it fetches and caches the
 * sender first. onHandleIntent reads msg_type, msg and sender into fields. It then either notifies
 * at once (marketing pushes, or senders already stored) or posts a message to mHandler. From there
 * the chain runs GET_ACCESS_TOKEN, then LOOKUP_USER, then the profile image download, and each
 * step hands the same push Bundle to the next. showNotification increments the shared-preference
 * badge counter and sendNotification builds the notification; every push reuses NOTIFICATION_ID,
 * so it replaces the one shown before.
 */
package com.zendaza.argo.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Message codes for mHandler; on success the GET_ACCESS_TOKEN step posts LOOKUP_USER carrying
     * the same push Bundle.
     */
    private static final int GET_ACCESS_TOKEN = 102;
    private static final int LOOKUP_USER = 101;
    /**
     * Fixed id for every notification this service posts, so each new push replaces the
     * notification still on screen rather than stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    private final String TAG = "GcmIntentService";
    /**
     * notiText, msgType and userCallNumber are rewritten by each onHandleIntent call; code that
     * may run after that call returns reads them only through the Bundle that currentPush builds.
     */
    String notiText;
    private int msgType;
    String userCallNumber;
    /**
     * Lookups and token requests are posted to the main looper because onHandleIntent runs on a
     * worker thread that ends when the intent is done. The async callbacks then outlive that call,
     * so each message carries its own push (see currentPush) rather than the fields, which the
     * next intent overwrites.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message data is the push Bundle built by currentPush; codes other than the two
            // below are ignored.
            switch (msg.what) {
                case LOOKUP_USER: {
                    lookupUserInfo(msg.getData());
                    break;
                }
                case GET_ACCESS_TOKEN: {
                    getOAuthAccessToken(msg.getData());
                    break;
                }
            }
        }
    };

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Returns a copy of the bitmap clipped to the oval that fills its bounds (a circle for a
     * square image). The oval is drawn first as a mask; SRC_IN then keeps each bitmap pixel only
     * where the mask is opaque, so the mask's red never appears in the result.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Fetches an OAuth access token and stores it in the shared ArgoConstants.ACCESS_TOKEN, so
     * later pushes skip this step, then posts LOOKUP_USER with the same push. Only onSuccess
     * continues the chain; a null body or a parse error stops it and no notification is shown.
     */
    private void getOAuthAccessToken(final Bundle push) {
        CustomLog.d(TAG, "ARLAUNCH getOAuthAccessToken from GCM");
        ApiHelper.getInstance().getOAuthAccessToken(
                new CallbackHandler(
                        getApplicationContext()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            if (responseBody == null) {
                                CustomLog.e(TAG, "ARLAUNCHDETAIL getOAuthAccessToken from GCM Error");
                                return;
                            }
                            String token = new String(responseBody);
                            JSONObject jsonResponse = new JSONObject(
                                    token);
                            // getString throws when access_token is absent, and the catch below
                            // then ends this push's handling.
                            String accessToken = jsonResponse
                                    .getString("access_token");
                            if (accessToken != null) {
                                ArgoConstants.ACCESS_TOKEN = accessToken;
                            }
                            CustomLog.d(
                                    TAG,
                                    "ARLAUNCHDETAIL getOAuthAccessToken from GCM onSuccess > LOOKUP_USER");
                            // Posted back through mHandler rather than calling lookupUserInfo
                            // directly, so the lookup also starts on the main looper.
                            Message msg = new Message();
                            msg.what = LOOKUP_USER;
                            msg.setData(push);
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Looks the sender up on the server and, unless the account status is LEAVE or SUSPEND, stores
     * the user and a friend row, then starts the profile image download that leads to the
     * notification. A failed lookup, an excluded status or a parse error ends the chain with no
     * notification.
     */
    private void lookupUserInfo(final Bundle push) {
        final String userCallNumber = push.getString("sender");
        ApiHelper.getInstance().lookupUserInfo(
                userCallNumber,
                new CallbackHandler(getApplicationContext()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        CustomLog.d(TAG, "lookupUserInfo CALL : " + response);
                        try {
                            final UserInfo mUserInfo = Utils
                                    .parseJsonData(response, UserInfo.class);
                            if (!"LEAVE".equals(mUserInfo.getUserStatus())
                                    && !"SUSPEND".equals(mUserInfo
                                    .getUserStatus())) {
                                // The sender is stored with friend status code NONE and relation
                                // RECV's ordinal, carrying the user's modification time.
                                FriendItem mFriendItem = new FriendItem();
                                mFriendItem.setFriendStatusCode("NONE");
                                mFriendItem.setFriendUserCallNumber(userCallNumber);
                                mFriendItem.setFriendUser(mUserInfo);
                                mFriendItem
                                        .setRelationStatus(ArgoConstants.FriendRequestSubType.RECV
                                                .ordinal()); //friend relation match
                                mFriendItem
                                        .setModDateGMT(mUserInfo.getModDateGMT());
                                // Both rows are written before the image download, so a later push
                                // from this sender finds the user in the database and skips the
                                // network steps.
                                DBHelper.getInstance().insertUser(
                                        mUserInfo);
                                DBHelper.getInstance().insertFriend(
                                        mFriendItem);
                                userProfileImgDownload(userCallNumber, mUserInfo, push);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * chat, file , friend request, normal call
     */
    private void sendNotification(int msgType, int bage, String userName,
                                  String genderCode, String text, byte[] profileBytes) {
        // Uses the given profile bytes when present, otherwise the default profile drawable for
        // the gender code; for unknown senders that code is null and is passed on as is.
        Bitmap profileBitmap = null;
        if (profileBytes != null) {
            profileBitmap = BitmapFactory.decodeByteArray(profileBytes, 0,
                    profileBytes.length);
        } else {
            int makeJpgIcon = GlobalApplication.getDefaultProfileResId(genderCode);
            profileBitmap = ((BitmapDrawable) getResources().getDrawable(
                    makeJpgIcon)).getBitmap(); // default icon
        }
        NotificationManager mNotiMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Posts on the push_general channel; the number shown is the badge counter computed in
        // showNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push_general");
        builder.setSmallIcon(AppResources.drawable.app_icon);
        builder.setLargeIcon(getCircleBitmap(profileBitmap));
        // The builder's setters cut each text to its length limit.
        if (userName != null) {
            builder.setContentTitle(userName);
        } else {
            // Pushes with no known user, such as marketing ones, get ArgoConstants.APP_TYPE as
            // their title.
            builder.setContentTitle(ArgoConstants.APP_TYPE);
        }
        NotificationCompat.BigTextStyle mBuilder = new NotificationCompat.BigTextStyle();
        mBuilder.bigText(text);
        builder.setStyle(mBuilder);
        builder.setContentText(text);
        builder.setNumber(bage);
        builder.setAutoCancel(true);
        // Tapping opens the app's launcher activity; FLAG_ACTIVITY_NEW_TASK is needed because a
        // service has no task of its own to start an activity in.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Direct calls get notiType directCall and four 100 ms pulses 150 ms apart; chat, file,
        // add-friend and marketing pushes get notiType normal and two 250 ms pulses 100 ms apart.
        // Any other type gets neither the extra nor a vibration pattern.
        if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_DIRECT.ordinal()) {
            intent.putExtra("notiType", "directCall");
            builder.setVibrate(new long[]{0, 100, 150, 100, 150, 100, 150, 100, 150});
        } else if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_CHAT.ordinal() ||
                msgType == ArgoConstants.MessageType.MESSAGE_TYPE_FILE.ordinal() ||
                msgType == ArgoConstants.MessageType.MESSAGE_TYPE_ADD_FRIEND.ordinal() ||
                msgType == ArgoConstants.MessageType.MESSAGE_TYPE_MARKETING.ordinal()) {
            intent.putExtra("notiType", "normal");
            builder.setVibrate(new long[]{0, 250, 100, 250, 100});
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each new
        // notification overwrites its extras; FLAG_IMMUTABLE is the explicit mutability flag that
        // Android 12 and later require.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        mNotiMgr.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Reads type and text from the push Bundle, not the fields, because it may run from a network
     * callback after later intents have overwritten them.
     */
    private void showNotification(UserInfo mUserInfo2, byte[] profileImg, Bundle push) {
        int msgType = push.getInt("msg_type");
        String notiText = push.getString("msg");
        // A stored counter of -1 leaves the launcher badge and the preference untouched and is
        // passed on as the notification number. Any other value is incremented first, so 4 becomes
        // 5 on both the badge and the notification.
        int couter = Utils.getSharedPrefInt(getString(AppResources.string.pref_launcher_bagde_counter));

        if (couter != -1) {
            ++couter;
            Utils.updateIconBadge(getApplicationContext(), couter);
            Utils.putSharedPrefInt(getString(AppResources.string.pref_launcher_bagde_counter), couter);
        }
        if (mUserInfo2 != null) {
            sendNotification(msgType, couter, mUserInfo2
                    .getUserName(), mUserInfo2.getGenderCode(), notiText,
                    profileImg);
        } else {
            sendNotification(msgType, couter, null, null,
                    notiText, profileImg);
        }
    }

    /**
     * Downloads the sender's profile picture and stores it only when UserImgTable has no row for
     * that call number yet. The notification is shown either way; on failure it falls back to the
     * default icon.
     */
    private void userProfileImgDownload(final String userCallNumber,
                                        final UserInfo userInfo, final Bundle push) {
        CustomLog.d(TAG, "userProfileImgDownload , " + userCallNumber);
        ApiHelper.getInstance().userProfileImgDownload(
                userCallNumber, new CallbackHandler(getApplicationContext()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            CustomLog.d(TAG,
                                    "userProfileImgDownload CALL, "
                                            + "PROFILE_DOWNLOAD_DONE");
                            // insert user profile img
                            int mInsertState = DBHelper.getInstance()
                                    .isInserted(
                                            "UserImgTable",
                                            userCallNumber);
                            // The NO_DATA check stops a repeated download for the same sender from
                            // adding a second image row.
                            if (mInsertState == DBHelper.NO_DATA) {
                                DBHelper.getInstance().insertProfileImg(
                                        userCallNumber, responseBody);
                            }
                        }
                        // A null body still shows the notification with the default icon.
                        showNotification(userInfo, responseBody, push);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        showNotification(userInfo, null, push);
                    }
                });
    }

    /** The sender, type and text of the push being handled, as its later steps read them. */
    private Bundle currentPush() {
        // Each call builds a new Bundle, so a posted message keeps its own values after the fields
        // change.
        Bundle push = new Bundle();
        push.putString("sender", userCallNumber);
        push.putInt("msg_type", msgType);
        push.putString("msg", notiText);
        return push;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Handling stops early when the
     * extras are empty, when the ignore-all-alarms preference is set, or when msg is missing.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        CustomLog.i("GcmIntentService", "received msg: " + extras.toString());
        if (!extras.isEmpty()) {
            // A missing or non-numeric "msg_type" ends handling of this intent.
            try {
                msgType = Integer.parseInt(extras.getString("msg_type"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            String message = extras.getString("msg");
            userCallNumber = extras.getString("sender");

            // check notification setting
            Utils.initSharedPref(getApplicationContext());
            // When the user has chosen to ignore all alarms, the push is dropped before any
            // database or network work.
            if (Utils.getSharedPrefBoolean(getApplicationContext().getString(
                    AppResources.string.pref_all_ignore_alarm))) {
                return;
            }
            // insert user info,regi notification
            if (DBHelper.getInstance() == null)
                DBHelper.setInstance(getApplicationContext());
            if (message == null) {
                return;
            }
            try {
                notiText = message;
                JSONObject mJsonObject = null;
                // markeding
                if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_MARKETING.ordinal()) {
                    // Marketing pushes skip the sender lookup and show with the app name as title
                    // and the default profile icon.
                    showNotification(null, null, currentPush());
                    return;
                } else if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_DIRECT.ordinal()) {
                    // Direct-call pushes must carry a JSON custom extra with an integer st; a
                    // missing or malformed one throws, and the outer catch drops the push.
                    String mTmp = extras.getString("custom");
                    mJsonObject = new JSONObject(mTmp);
                    int subType = mJsonObject.getInt("st");
                    if (subType == ArgoConstants.DirectCallSubType.MESSAGE_TYPE_DIRECT_REQUEST.ordinal()) {

                    }
                } else if (msgType == ArgoConstants.MessageType.MESSAGE_TYPE_CHAT.ordinal()) {
                    CustomLog.e("GcmIntentService", "SENDER : " + userCallNumber);
                    if (notiText.contains("\u11A0")) {
                        notiText = message.substring(0,
                                notiText.lastIndexOf("\u11A0"));
                    }
                }

                // A sender already in the database is notified at once with the stored picture.
                // Otherwise the lookup chain runs, starting with a token request while
                // ArgoConstants.ACCESS_TOKEN is still null.
                final UserInfo mUserInfo = DBHelper.getInstance()
                        .getUser(userCallNumber);
                CustomLog.i("GcmIntentService",
                        "gcm recved" + SystemClock.elapsedRealtime());
                if (mUserInfo != null) {
                    byte[] profileImg = DBHelper.getInstance()
                            .getUserProfileImg(userCallNumber);
                    showNotification(mUserInfo, profileImg, currentPush());
                } else {
                    // Both branches only post to mHandler; the worker thread returns without
                    // waiting for the network steps.
                    if (ArgoConstants.ACCESS_TOKEN != null) {
                        Message msg = new Message();
                        msg.what = LOOKUP_USER;
                        msg.setData(currentPush());
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = GET_ACCESS_TOKEN;
                        msg.setData(currentPush());
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
