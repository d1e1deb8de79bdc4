package com.zendaza.argo.Manager;

import android.content.Context;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Others.CallbackHandler;
import com.zendaza.argo.Others.FragmentMessage;
import com.zendaza.argo.Others.Header;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.Kakao.GlobalApplication;
import com.zendaza.argo.Utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 서버에서 탈퇴/정지됐거나 더 이상 친구가 아닌 유저의 로컬 친구 기록을 정리한다.
 * <p>
 * 친구 API 실패만으로는 바로 삭제하지 않고, {@link #verifyAndClean} 이 유저 정보를
 * 1건 조회해 재확인했을 때 정리한다.
 */
public final class FriendCleaner {

    private static final String TAG = "FriendCleaner";

    /** 재확인 조회 호출 폭주 방지 — 프로세스당 유저당 1회 + 이 상한 이하. */
    private static final int VERIFY_MAX_PER_RUN = 30;

    /** 프로세스 단위: 재확인을 이미 1회 시작한 callNumber. */
    private static final Set<String> sVerifyStarted = new HashSet<>();
    /** 퇴장/정지로 정리한 callNumber. */
    private static final Set<String> sGone = new HashSet<>();

    private FriendCleaner() {
        // no instances
    }

    /**
     * 정리를 위한 DB 작업(DB 스레드에서 실행).
     * <ul>
     *     <li>LastChatHistory 있음 → 친구/히스토리만 삭제하고 UserTable 상태만 갱신</li>
     *     <li>LastChatHistory 없음 → 친구의 모든 정보 삭제</li>
     * </ul>
     *
     * @param callNumber DB에서 삭제할 유저의 전화번호
     * @param status     유저의 상태(퇴장 or 이용정지)
     * @return {@code true} 대화방 보존, {@code false} 모든 정보 삭제, 친구가 아니면 {@code null}
     */
    static Boolean purgeFriendRecord(String callNumber, String status) {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper == null
                || dbHelper.isInserted("FriendTable", callNumber) != 25535) { // 실제로 DB에 있는 친구인 경우에만
            return null;
        }

        // LastChatHistory 에 있는 유저면 대화방을 남기고 친구/히스토리만 삭제
        boolean keepHistory = dbHelper.isInserted("LastChatHistory", callNumber) == 25535;
        if (keepHistory) {
            dbHelper.deleteFriendUser(callNumber);
            dbHelper.deleteHistoryUser(callNumber);
            // 로컬 유저 상태 반영
            dbHelper.updateUserStatus(callNumber, status);
        } else {
            dbHelper.deleteAll(callNumber);
        }

        CustomLog.d(TAG, "purgeGone " + callNumber + " status=" + status + " keepRoom=" + keepHistory);

        return keepHistory;
    }

    /**
     * 정리 결과를 화면에 알린다. {@code keepHistory} 가 null 이면(친구가 아니었음) 아무것도 하지 않는다.
     *
     * @param callNumber  정리한 유저의 전화번호
     * @param showToast   안내 토스트 표시 여부
     * @param status      유저의 상태(퇴장 or 이용정지)
     * @param keepHistory {@link #purgeFriendRecord} 의 결과
     */
    public static void notifyPurged(String callNumber, boolean showToast, String status, Boolean keepHistory) {
        if (keepHistory != null) {
            // History is always cleared from the screen; the chat list entry is removed only when
            // nothing was kept.
            notifyRemoved(callNumber, true, !keepHistory);
            if (showToast) {
                // Any status other than SUSPEND gets the leave message.
                Utils.showSimpleToast(GlobalApplication.getAppContext(), "SUSPEND".equals(status)
                        ? R.string.LN_FRIEND_STOP_USER
                        : R.string.LN_FRIEND_LEAVE_USER);
            }
        }
    }

    /**
     * 친구줄을 지웠을 때({@code true})만 친구 목록에 알린다.
     *
     * @param callNumber 정리한 유저의 전화번호
     * @param isDropped  {@link #dropFriendRecord} 의 결과
     */
    static void notifyDropped(String callNumber, Boolean isDropped) {
        // Handles null as well as FALSE, so a failed or skipped drop sends nothing.
        if (Boolean.TRUE.equals(isDropped)) {
            notifyRemoved(callNumber, false, false);
        }
    }

    /**
     * 활성 유저지만 친구가 아닌 경우: FriendTable 에서만 삭제하고 UserTable 정보를 갱신한다.
     *
     * @param callNumber DB에서 삭제할 유저의 전화번호
     * @param info       조회한 최신 유저 정보
     * @return 친구줄을 지웠으면 {@code true}
     */
    static Boolean dropFriendRecord(String callNumber, UserInfo info) {
        DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper == null
                || dbHelper.isInserted("FriendTable", callNumber) != 25535) {
            return Boolean.FALSE;
        }

        dbHelper.deleteFriendUser(callNumber);
        // 닉네임 등 최신 정보 반영
        if (dbHelper.isInserted("UserTable", callNumber) == 25535) {
            dbHelper.updateUser(callNumber, info);
        }

        CustomLog.d(TAG, "dropFriendRow " + callNumber);

        return Boolean.TRUE;
    }

    /**
     * DB 스레드에서 친구줄을 지우고 결과를 알린다.
     */
    private static void dropFriendRow(final String callNumber, final UserInfo info) {
        DbExecutor.query(() -> dropFriendRecord(callNumber, info),
                isDropped -> notifyDropped(callNumber, isDropped));
    }

    /**
     * 퇴장/정지로 이미 정리된 콜넘버인지 판별한다.
     *
     * @param callNumber 확인할 유저의 전화번호
     */
    public static boolean isKnownGone(String callNumber) {
        synchronized (sGone) {
            return callNumber != null && sGone.contains(callNumber);
        }
    }

    private static void notifyRemoved(final String callNumber, final boolean removeHistory, final boolean removeChat) {
        // Activity does not exist
        MainActivity activity = MainActivity.getThis();
        // Messages are dropped while the activity is absent or finishing, since the DB cleanup
        // already happened.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("userCallNumber", callNumber);
        // Targets 11, 13 and 12 select the receiving fragments; the same payload map is shared by
        // all three messages.
        activity.sendMessageToFragment(11,
                FragmentMessage.REMOVE_USER, payload);
        if (removeHistory) {
            activity.sendMessageToFragment(13,
                    FragmentMessage.DELETE_HISTORY_USER, payload);
        }
        if (removeChat) {
            activity.sendMessageToFragment(12,
                    FragmentMessage.REMOVE_CHAT, payload);
        }
    }

    /**
     * 친구 요청 실패 콜백에서 호출해 유령 친구를 정리한다.
     *
     * <p>404 `not_found_friend` 면 유저 정보를 1건 조회해 재확인하고,
     * 403 이면 설명의 LEAVE/SUSPEND 에 따라 바로 정리한다.</p>
     *
     * @param callNumber   상대 유저의 전화번호
     * @param statusCode   HTTP 상태 코드
     * @param responseBody 서버 응답 본문
     * @return 정리(즉시 정리 또는 재확인 위임)로 처리했으면 true
     */
    public static boolean onFriendApiFailure(String callNumber, int statusCode, byte[] responseBody) {
        return onFriendApiFailure(callNumber, statusCode, responseBody, true);
    }

    /** 위와 동일 — {@code notice} 로 토스트 표시 여부를 정한다. */
    public static boolean onFriendApiFailure(String callNumber, int statusCode, byte[] responseBody, boolean notice) {
        // Only 404 and 403 are handled; everything else is left to the caller.
        if (callNumber == null || (statusCode != 404 && statusCode != 403)) {
            return false;
        }
        String[] err = parseError(responseBody);
        String code = err[0];
        // A missing description becomes empty so the contains checks below cannot fail on null.
        String desc = err[1] != null ? err[1] : "";

        if (statusCode == 404 && "not_found_friend".equals(code)) {
            // 실패 단계에서 즉시 삭제하지 않고 1건 조회로 재확인 후 판정한다
            return verifyAndClean(callNumber, notice);
        }
        // Other 403 codes, or descriptions naming neither LEAVE nor SUSPEND, fall through to
        // false.
        if (statusCode == 403 && ("forbidden_friend".equals(code)
                || "not_change_friend_status_cancel".equals(code))) {
            if (desc.contains("LEAVE")) {
                purgeGone(callNumber, "LEAVE", notice);
                return true;
            }
            if (desc.contains("SUSPEND")) {
                purgeGone(callNumber, "SUSPEND", notice);
                return true;
            }
        }
        return false;
    }

    /** 상한/중복 제한 안에서 재확인한다(토스트 없음). */
    public static boolean verifyAndClean(String callNumber) {
        return verifyAndClean(callNumber, false, false);
    }

    /**
     * 상한/중복을 우회해 재확인한다.
     */
    private static boolean verifyAndClean(String callNumber, boolean notice) {
        // The path from a failed friend request always forces recheck, ignoring the limit and
        // earlier attempts.
        return verifyAndClean(callNumber, true, notice);
    }

    /**
     * 유저 정보를 1건 조회해 그 결과로만 정리한다.
     * 404 `not_found_user` 면 LEAVE 로, LEAVE/SUSPEND 면 그 상태로 정리하고,
     * 활성(`USE`)이면 친구줄만 지우고 유저 정보를 최신화한다.
     * force=true 는 상한/중복을 우회해 무조건 재확인한다.
     * true=처리함(재확인 시작 or 이미 시작됨), false=상한 초과로 미처리.
     */
    private static boolean verifyAndClean(final String callNumber, boolean force, final boolean notice) {
        // A null number or team account is reported as handled without any lookup.
        if (callNumber == null || ArgoConstants.isArgoTeam(callNumber)) {
            return true;
        }
        // The check and the add happen under one lock so two threads cannot both start a lookup
        // for the same number or exceed the limit.
        synchronized (sVerifyStarted) {
            if (!force && sVerifyStarted.contains(callNumber)) {
                return true; // 이미 재확인을 시작함
            }
            if (!force && sVerifyStarted.size() >= VERIFY_MAX_PER_RUN) {
                return false; // 상한 초과는 미처리
            }
            // Forced calls are recorded too, so later unforced calls for that number return early;
            // forced calls still grow the set past the limit.
            sVerifyStarted.add(callNumber);
        }
        final Context ctx = GlobalApplication.getAppContext();
        ApiHelper.getInstance().lookupUserInfo(callNumber, new CallbackHandler(ctx) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                UserInfo user = null;
                try {
                    user = Utils.parseJsonData(new String(responseBody), UserInfo.class);
                } catch (Exception e) {
                    CustomLog.e(TAG, "verify parse failed : " + e);
                }
                // A parse failure leaves user null and is ignored, the same as a response for a
                // different number.
                if (user == null || !callNumber.equals(user.getUserCallNumber())) {
                    // 요청한 콜넘버와 다른 응답은 무시
                    return;
                }
                String status = user.getUserStatus();
                // Any status other than LEAVE, SUSPEND or USE changes nothing.
                if ("LEAVE".equals(status) || "SUSPEND".equals(status)) {
                    purgeGone(callNumber, status, notice);
                } else if ("USE".equals(status)) {
                    // 활성 유저: 친구줄만 지우고 최신 정보 반영
                    dropFriendRow(callNumber, user);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a 404 not_found_user counts as gone; network or other errors leave the
                // record as is.
                if (statusCode == 404 && "not_found_user".equals(parseError(responseBody)[0])) {
                    // 유저 정보 없음 → 퇴장으로 정리
                    purgeGone(callNumber, "LEAVE", notice);
                }
            }
        });
        return true;
    }

    /** 서버의 에러 응답 본문 `{"error":"…","description":"…"}` 에서 error/description 추출. */
    public static String[] parseError(byte[] body) {
        String code = null;
        String desc = null;
        if (body != null && body.length != 0) {
            try {
                JSONObject obj = new JSONObject(new String(body));
                // Passing null as the fallback makes absent fields come back as null rather than
                // an empty string.
                code = obj.optString("error", null);
                desc = obj.optString("description", null);
            } catch (Exception ignored) {
            }
        }
        return new String[]{code, desc};
    }

    /**
     * 퇴장/정지한 유저를 정리 대상으로 기록하고 DB 스레드에서 로컬 기록을 정리한다.
     *
     * @param callNumber 정리할 유저의 전화번호
     * @param status     유저의 상태(LEAVE : 퇴장, SUSPEND : 이용정지)
     * @param showToast  안내 토스트 표시 여부
     */
    public static void purgeGone(final String callNumber, final String status, final boolean showToast) {
        if (callNumber == null || ArgoConstants.isArgoTeam(callNumber)) {
            return;
        }
        // 여러 스레드에서 접근하므로 동기화
        synchronized (sGone) {
            // Recorded before the DB work finishes, so isKnownGone is true as soon as cleanup is
            // queued, whether or not the user was a friend.
            sGone.add(callNumber);
        }

        DbExecutor.query(() -> purgeFriendRecord(callNumber, status),
                keepHistory -> notifyPurged(callNumber, showToast, status, keepHistory));
    }

}
