/*
 * Singleton that maps each server operation to a path plus optional RequestParams and hands them
 * to a static RetrofitHelper method (get, post, put, delete, or a dedicated upload, purchase,
 * OAuth or translation call), with the caller's CallbackHandler receiving the outcome. It keeps no
 * state beyond its instance. Many paths embed ArgoConstants.MY_CALL_NUMBER, so that value has to
 * be filled in first, since concatenating a null would put the text null into the path.
 * purchaseToken is the only method that also logs: it posts PAYMENT events to appLog on the
 * Activity's UI thread around the purchase request.
 */
package com.zendaza.argo.Async;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.Utils.CustomLog;

import java.io.InputStream;

public class ApiHelper {
    /**
     * Lazily created instance; volatile so a write made under the lock is visible to threads that
     * read it.
     */
    private static volatile ApiHelper mInstance = null;

    /**
     * The method is already synchronized on ApiHelper.class, and the inner block re-enters that
     * same lock, so only one thread at a time can create the instance. If the constructor throws,
     * the exception is printed, null is returned, and the next call tries again.
     */
    public static synchronized ApiHelper getInstance() {
        if (mInstance == null) {
            synchronized (ApiHelper.class) {
                if (mInstance == null) {
                    try {
                        ApiHelper helper = new ApiHelper();
                        mInstance = helper;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds a PAYMENT event carrying MY_CALL_NUMBER, the log type, the message and the current
     * time as decimal milliseconds since the epoch, prints it to the debug log, and posts it to
     * appLog. The handler ignores success and leaves failure to the CallbackHandler base class, so
     * a failed log never reaches the purchase caller.
     */
    private void logPurchaseEvent(String logType, String message, Activity activity) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        requestParams.add("eventType", "PAYMENT");
        requestParams.add("logType", logType);
        requestParams.add("msg", message);
        requestParams.add("timestamp", Long.toString(System.currentTimeMillis()));
        CustomLog.d("ARGO_BILLING", "::::  " + requestParams);
        postAppLog(requestParams, new CallbackHandler(activity) {
            @Override
            public void onSuccess(int i, Header[] headerArr, byte[] bArr) {
            }

            @Override
            public void onFailure(int i, Header[] headerArr, byte[] bArr, Throwable th) {
                super.onFailure(i, headerArr, bArr, th);
            }
        });
    }

    private void sendPurchaseLog(String logType, String message, Activity activity) {
        // Activity.runOnUiThread runs the lambda at once when called on the UI thread and
        // otherwise queues it, so from a background thread the log may be sent after the purchase
        // request that follows it.
        activity.runOnUiThread(() -> logPurchaseEvent(logType, message, activity));
    }

    /**
     * With MY_CALL_NUMBER 1234, this asks for user/1234/friend/beCutout with no query parameters.
     */
    public void beCutout(CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/beCutout", null, callbackHandler);
    }

    /**
     * PUT to the alarm child of one friend's path, while friendStatusChange PUTs to that friend's
     * path itself.
     */
    public void changeFriendAlarmStatus(String friendCallNumber, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.put("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/" + friendCallNumber + "/alarm", requestParams, callbackHandler);
    }

    public void checkAppVersion(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("appVersion/check", requestParams, callbackHandler);
    }

    public void checkMyFriendsInfo(CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/userInfo", null, callbackHandler);
    }

    /**
     * localeCode is added only when withLocale is true; otherwise only userCallNumber is sent.
     * getNotice builds the same parameters for notice/html.
     */
    public void checkNotice(boolean withLocale, CallbackHandler callbackHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        if (withLocale) {
            requestParams.put("localeCode", ArgoConstants.LANGUAGE_CODE);
        }
        RetrofitHelper.get("notice/exist", requestParams, callbackHandler);
    }

    public void checkProfileChanges(CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/sync", null, callbackHandler);
    }

    public void deleteArgoUser(CallbackHandler callbackHandler) {
        RetrofitHelper.delete("user/" + ArgoConstants.MY_CALL_NUMBER, null, callbackHandler);
    }

    /**
     * Uses the same friend path as friendStatusChange, sent as DELETE instead of PUT.
     */
    public void deleteFriend(String friendCallNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.delete("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/" + friendCallNumber, null, callbackHandler);
    }

    public void downloadItemThumbnail(String itemType, CallbackHandler callbackHandler) {
        RetrofitHelper.get("item/" + itemType + "/thumbnails", null, callbackHandler);
    }

    /**
     * downloadItemThumbnail fetches the thumbnails of a whole item type, while this method and
     * lookupItemInfo address one itemId, this one adding /image.
     */
    public void downloadOriginalItemFile(String itemType, String itemId, CallbackHandler callbackHandler) {
        RetrofitHelper.get("item/" + itemType + "/" + itemId + "/image", null, callbackHandler);
    }

    public void externalUserCheck(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("auth/external/check", requestParams, callbackHandler);
    }

    /**
     * GET on the friend collection, whereas friendStatusChange PUTs to one friend below it.
     */
    public void friendListLookup(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend", requestParams, callbackHandler);
    }

    public void friendStatusChange(String friendCallNumber, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.put("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/" + friendCallNumber, requestParams, callbackHandler);
    }

    /**
     * Unlike many calls here, this takes any callNumber rather than MY_CALL_NUMBER;
     * postFreeDirectCall uses the same path with POST.
     */
    public void getFreeDirectCall(String callNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + callNumber + "/freeDirectCall", null, callbackHandler);
    }

    public void getHostIncomePage(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("agent/host/" + ArgoConstants.MY_CALL_NUMBER + "/income", requestParams, callbackHandler);
    }

    public void getHostInfo(String hostCallNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.get("agent/host/" + hostCallNumber + "/info", null, callbackHandler);
    }

    public void getHostOption(CallbackHandler callbackHandler) {
        RetrofitHelper.get("agent/setting/" + ArgoConstants.MY_CALL_NUMBER, null, callbackHandler);
    }

    public void getItemActiveList(String itemType, CallbackHandler callbackHandler) {
        RetrofitHelper.get("item/" + itemType + "/active", null, callbackHandler);
    }

    public void getNotice(boolean withLocale, CallbackHandler callbackHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userCallNumber", ArgoConstants.MY_CALL_NUMBER);
        if (withLocale) {
            requestParams.put("localeCode", ArgoConstants.LANGUAGE_CODE);
        }
        RetrofitHelper.get("notice/html", requestParams, callbackHandler);
    }

    /**
     * No path is built here: RetrofitHelper.getOAuth sets up the whole token request.
     */
    public void getOAuthAccessToken(CallbackHandler callbackHandler) {
        RetrofitHelper.getOAuth(callbackHandler);
    }

    public void getProhibited(CallbackHandler callbackHandler) {
        RetrofitHelper.get("prohibited", null, callbackHandler);
    }

    public void getRecommendVideoSetting(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("recommendVideo/setting", requestParams, callbackHandler);
    }

    public void getSyncDate(CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/dataSync", null, callbackHandler);
    }

    /**
     * The sender is always MY_CALL_NUMBER, and receiverCallNumber sits after token/, ahead of
     * gift.
     */
    public void giftToken(String receiverCallNumber, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + ArgoConstants.MY_CALL_NUMBER + "/token/" + receiverCallNumber + "/gift", requestParams, callbackHandler);
    }

    /**
     * likeItReceiveList and likeItSendList build identical paths; only the segment the caller
     * supplies tells received from sent.
     */
    public void likeItReceiveList(String path, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/likeIt/" + path, requestParams, callbackHandler);
    }

    public void likeItSendList(String path, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/likeIt/" + path, requestParams, callbackHandler);
    }

    /**
     * Posts with null params, so the request carries only the two numbers in its path.
     */
    public void likeItUser(String targetCallNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + ArgoConstants.MY_CALL_NUMBER + "/likeIt/" + targetCallNumber, null, callbackHandler);
    }

    public void lookupItemInfo(String itemType, String itemId, CallbackHandler callbackHandler) {
        RetrofitHelper.get("item/" + itemType + "/" + itemId, null, callbackHandler);
    }

    public void lookupProfileImg(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/profile", requestParams, callbackHandler);
    }

    /**
     * lookupUserInfo and lookupUserStatus accept any call number, fetching user/{number} and its
     * /status child.
     */
    public void lookupUserInfo(String callNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + callNumber, null, callbackHandler);
    }

    public void lookupUserStatus(String callNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + callNumber + "/status", null, callbackHandler);
    }

    /**
     * POST to one friend's sync path, a level below the friend/sync path that checkProfileChanges
     * reads.
     */
    public void notifyProfileCheckDone(String friendCallNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/" + friendCallNumber + "/sync", null, callbackHandler);
    }

    public void postAppEvent(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("appEvent", requestParams, callbackHandler);
    }

    /**
     * Also the endpoint for the purchase events built in logPurchaseEvent.
     */
    public void postAppLog(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("appLog", requestParams, callbackHandler);
    }

    public void postCertifyAdultCertVerity(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("certifyPhone/adultCert/verity", requestParams, callbackHandler);
    }

    public void postCertifyPhoneAuthNumSend(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("certifyPhone/authNum/send", requestParams, callbackHandler);
    }

    public void postCertifyPhoneAuthNumVerity(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("certifyPhone/authNum/verity", requestParams, callbackHandler);
    }

    public void postFreeDirectCall(String callNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + callNumber + "/freeDirectCall", null, callbackHandler);
    }

    public void postHostDirectCallResult(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("agent/host/directCall", requestParams, callbackHandler);
    }

    public void postHostMatchingResult(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("agent/host/matching", requestParams, callbackHandler);
    }

    /**
     * The first event is scheduled, then RetrofitHelper.postPurchase is called, and the
     * sendComplete event is scheduled only once postPurchase has returned.
     */
    public void purchaseToken(RequestParams requestParams, CallbackHandler callbackHandler, Activity activity) {
        String path = "user/" + ArgoConstants.MY_CALL_NUMBER + "/token";
        sendPurchaseLog("[2]API_SERVER_PURCHASE", "POST Setting complete", activity);
        RetrofitHelper.postPurchase(path, requestParams, callbackHandler);
        sendPurchaseLog("[2]API_SERVER_PURCHASE", "POST sendComplete", activity);
    }

    /**
     * regionFilterChargeLookup and regionFilterLookup share country/filter, the former adding
     * /charge.
     */
    public void regionFilterChargeLookup(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("country/filter/charge", requestParams, callbackHandler);
    }

    public void regionFilterLookup(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("country/filter", requestParams, callbackHandler);
    }

    /**
     * Same path as tokenHistoryLookup and useToken: a GET with no params here, a GET with the
     * caller's params there, and a PUT for useToken.
     */
    public void remainTokenLookup(CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/token", null, callbackHandler);
    }

    public void reportUser(String reportedCallNumber, RequestParams requestParams, CallbackHandler callbackHandler, InputStream inputStream) {
        RetrofitHelper.postReport("user/" + ArgoConstants.MY_CALL_NUMBER + "/report/" + reportedCallNumber, requestParams, callbackHandler, inputStream, "captureImage", "reportImage.jpg", "image/*");
    }

    public void responseAddFriend(String friendCallNumber, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/" + friendCallNumber + "/response", requestParams, callbackHandler);
    }

    public void sendAppUseHistory(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("appUseHistory", requestParams, callbackHandler);
    }

    public void serverDataLookup(CallbackHandler callbackHandler) {
        RetrofitHelper.get("server", null, callbackHandler);
    }

    /**
     * The exchange posts under the token path of MY_CALL_NUMBER, while tokenHeartInfoLookup reads
     * token/heart/info without any user number.
     */
    public void tokenHeartExchange(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + ArgoConstants.MY_CALL_NUMBER + "/token/heart/exchange", requestParams, callbackHandler);
    }

    public void tokenHeartInfoLookup(CallbackHandler callbackHandler) {
        RetrofitHelper.get("token/heart/info", null, callbackHandler);
    }

    public void tokenHistoryLookup(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/token", requestParams, callbackHandler);
    }

    public void tokenInfoLookup(CallbackHandler callbackHandler) {
        RetrofitHelper.get("token/info", null, callbackHandler);
    }

    public void tokenLastHistoryLookup(String path, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + ArgoConstants.MY_CALL_NUMBER + "/token/last/" + path, null, callbackHandler);
    }

    /**
     * Passes the three strings to RetrofitHelper.translateMessage in the same order.
     */
    public void translateMessage(String first, String second, String third, CallbackHandler callbackHandler) {
        RetrofitHelper.translateMessage(first, second, third, callbackHandler);
    }

    public void updateMatchingResult(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("room/matching", requestParams, callbackHandler);
    }

    public void updateUserInfo(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.put("user/" + ArgoConstants.MY_CALL_NUMBER, requestParams, callbackHandler);
    }

    /**
     * Reuses postReport, naming the part image and the file host.jpg.
     */
    public void uploadHostScreenShot(String hostCallNumber, RequestParams requestParams, CallbackHandler callbackHandler, InputStream inputStream) {
        RetrofitHelper.postReport("agent/picture/" + ArgoConstants.MY_CALL_NUMBER, requestParams, callbackHandler, inputStream, "image", "host.jpg", "image/*");
    }

    /**
     * Same path that lookupProfileImg reads with GET, sent here as multipart through
     * postMultipartFile.
     */
    public void uploadProfileImg(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.postMultipartFile("user/" + ArgoConstants.MY_CALL_NUMBER + "/profile", requestParams, callbackHandler);
    }

    public void useToken(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.put("user/" + ArgoConstants.MY_CALL_NUMBER + "/token", requestParams, callbackHandler);
    }

    /**
     * Friend requests go to /request, and the answers to them, in responseAddFriend, go to
     * /response under the same friend path.
     */
    public void userAddFriend(String friendCallNumber, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + ArgoConstants.MY_CALL_NUMBER + "/friend/" + friendCallNumber + "/request", requestParams, callbackHandler);
    }

    public void userCheck(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("auth/check", requestParams, callbackHandler);
    }

    /**
     * Device info is read with GET and saved with POST on user/{number}/device for any given
     * number.
     */
    public void userDeviceInfoLookup(String callNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + callNumber + "/device", null, callbackHandler);
    }

    public void userDeviceInfoSave(String callNumber, RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/" + callNumber + "/device", requestParams, callbackHandler);
    }

    public void userExternalRegist(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user/external", requestParams, callbackHandler);
    }

    public void userForgotPassword(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("/auth/forgotPassword", requestParams, callbackHandler);
    }

    public void userProfileImgDownload(String callNumber, CallbackHandler callbackHandler) {
        RetrofitHelper.get("user/" + callNumber + "/profile/image", null, callbackHandler);
    }

    public void userRegist(RequestParams requestParams, CallbackHandler callbackHandler) {
        RetrofitHelper.post("user", requestParams, callbackHandler);
    }

    /**
     * Same path as userProfileImgDownload, which sends no params; the added mode THUMBNAIL
     * parameter is the only difference.
     */
    public void userThumbImgDownload(String callNumber, CallbackHandler callbackHandler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mode", "THUMBNAIL");
        RetrofitHelper.get("user/" + callNumber + "/profile/image", requestParams, callbackHandler);
    }
}
