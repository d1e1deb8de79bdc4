package com.zendaza.argo.Base;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.Utils.AsciiCase;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

public class ArgoConstants {

    public static final String FLAVOR_ARGO                  = "argo";
    public static final String FLAVOR_Yaja                  = "yaja";
    public static final String FLAVOR_Onion                 = "onion";
    public static final String FLAVOR_Peach                 = "peach";
    public static final String FLAVOR_AZAview               = "azaview";
    public static final String FLAVOR_Guroja                = "guroja";
    public static final String FLAVOR_Talkaza               = "talkaza";

    /**
     * initFlavor tests these flags in declaration order and the first true one wins, so while
     * isARGO stays true, any other flag set beside it has no effect there.
     */
    public static boolean       isARGO = true;
    public static boolean       isYaja;
    public static boolean       isOnion;
    public static boolean       isPeach;
    public static boolean       isAZAview;
    public static boolean       isGuroja;
    public static boolean       isTalkaza;

    /**
     * initFlavor reassigns TAG, so log lines written before any instance is constructed use
     * "ARGO".
     */
    public static String TAG                                = "ARGO";


    public static String LOGIN_TYPE;
    public static String ACCESS_TOKEN                       = null;
    /**
     * Written only through setMyCallNumber, which ignores empty input; amIHost and
     * isAccountBlocked read it and treat null as not host and not blocked.
     */
    public static String MY_CALL_NUMBER                     = null;
    public static String MY_TEAM_CALL_NUMBER                = null;

    public static UserInfo MY_USER_INFO                     = null;

    /**
     * These initializers are only the values in effect before the static block and initServer run;
     * initServer overwrites them from SERVER_TYPE, and useLocalServer can replace both.
     */
    public static String OPENFIRE_URL                       = "chat.videochat.example";
    public static String OPENFIRE_PORT                      = "5222";
    public static String FILESERVER_URL_OLD                 = "http://203.0.113.10";
    public static String FILESERVER_PORT_OLD                = "9090";
    public static String FILESERVER_URL                     = "https://chat.videochat.example";
    public static String FILESERVER_PORT                    = "8443";
    public static String OAUTH_API_URL                      = "https://api.videochat.example:443/oauth/token";
    public static String API_SERVER_URL                     = "https://api.videochat.example:443/api/";
    /**
     * Stays empty unless the local server property is set, because none of the initServer presets
     * assign it.
     */
    public static String VF_SERVER_URL                      = "";
    public static String KMC_AUTH_URL                       = "http://qc.videochat.example:18080/api/kmcert/auth";

    public static String CHAT_PASSWORD                      = null;

    /**
     * Both codes stay null until initLocaleCodes runs; isKoreanUser returns false while
     * NETWORK_COUNTRY_CODE is null.
     */
    public static String LANGUAGE_CODE                      = null;
    public static String NETWORK_COUNTRY_CODE               = null;

    public static int DEVICE_SCREEN_WIDTH                   = 0;
    public static int DEVICE_SCREEN_HEIGHT                  = 0;
    public static boolean DEV_MODE = false;

    //Local files path
    public static String CONTENT_DOWNLOAD_PATH              = null;
    public static String CONTENT_VIDEO_PATH                 = null;
    public static String CONTENT_SHARE_PATH                 = null;
    public static String DOWNLOAD_IMAGE_STORAGE_PATH        = null;
    public static String DOWNLOAD_ITEM_STORAGE_PATH        = null;

    public static FirebaseAnalytics mFirebaseAnalytics      = null;
    public static FirebaseCrashlytics mFirebaseCrashlytics  = null;

    public static int CURRENT_CAMERA_FACING                 = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * verifyDevModePassword compares this with a lowercase hex SHA-256 digest using case-sensitive
     * String.equals, so it must stay as 64 lowercase hex characters.
     */
    public static final String DEV_MODE_PASSWORD_HASH       = "1cc12e140236ade3ca516ac47d87065a6e5f0afb4d5626553092f432f6d720af";

    /**
     * Read once from Build when the class loads and never reassigned.
     */
    public static final String DEVICE_MODEL                 = Build.PRODUCT;
    public static final int OS_VERSION                      = Build.VERSION.SDK_INT;
    public static final String OS_TYPE                      = "ANDROID";
    /**
     * Not final because initFlavor replaces it with the flavor's app type.
     */
    public static String APP_TYPE                           = "ARGO";
    public static final String APP_VERSION                  = "4.3.2aA";
    public static final int PROFILE_MAX_WIDTH               = 960;
    public static final int PROFILE_MAX_HEIGHT              = 960;

    public static String PRIVACY_POLICY_URL                 = "https://www.videochat.example/home/privacyPolicy";
    public static String TERMS_SERVICE_URL                  = "https://www.videochat.example/home/termsOfService";

    public static final String DEFAULT_TEAM_CALL_NUMBER     = "YYYYYYYY";

    public static final String NOTIFICATION_CHANNEL_ID = "push_general";
    public static final String LEGACY_NOTIFICATION_CHANNEL_ID = "10000";
    public static final String FCM_FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";
    /**
     * initFlavor gives each flavor its own database file name, so flavors do not share this name
     * unless isARGO is the active branch.
     */
    public static String USER_DB_NAME                       = "UserList.db";

    public static final String FILE_PROVIDER_NAME           = "com.zendaza.argo.fileprovider";

    public static final String AGE_ALL                      = "00";
    public static final String REGION_ALL                   = "AA";
    public static final String REGION_KOREA                 = "A4";
    public static final String REGION_GLOBAL                = "AG";
    /**
     * initLocaleCodes falls back to the same "A0" literal when no country code can be found.
     */
    public static final String REGION_UNKNOWN               = "A0";

    public static final String GENDER_FEMALE                = "F";
    public static final String GENDER_MALE                  = "M";
    public static final String GENDER_NONE                  = "N";
    public static final String GENDER_UNKNOWN               = "U";
    public static final String GENDER_ALL                   = "A";

    public static final String USE_TOKEN_TYPE_GENDER        = "P001";
    public static final String USE_TOKEN_TYPE_AGE           = "P002";
    public static final String USE_TOKEN_TYPE_COUNTRY       = "P003";
    public static final String USE_TOKEN_TYPE_CHATTING      = "P004";
    public static final String USE_TOKEN_TYPE_DIRECT_CALL   = "P005";
    public static final String USE_TOKEN_TYPE_CAMERA_CHANGE = "P006";

    public static final String WHEREUSECODE_1               = "C0000500";
    public static final String WHEREUSECODE_2               = "C0001200";
    public static final String WHEREUSECODE_3               = "C0002500";
    public static final String WHEREUSECODE_4               = "C0004500";
    public static final String WHEREUSECODE_5               = "C0006000";
    public static final String WHEREUSECODE_6               = "C0010000";

    public final static String FACEBOOK                     = "FACEBOOK";
    public final static String GOOGLE                       = "GOOGLE";
    public final static String KAKAOTALK                    = "KAKAOTALK";

    public final static String LOGIN_TYPE_FACEBOOK          = "TYPE_FACEBOOK";
    public final static String LOGIN_TYPE_GOOGLE            = "TYPE_GOOGLE";
    public final static String LOGIN_TYPE_KAKAOTALK         = "TYPE_KAKAOTALK";
    public final static String LOGIN_TYPE_NORMAL            = "TYPE_NORMAL";

    public final static String CASH_KEY_USER_STATE_NORMAL   = "CASH_KEY_USER_STATE_NORMAL";
    public final static String CASH_KEY_USER_STATE_HIDE     = "CASH_KEY_USER_STATE_HIDE";
    public final static String CASH_KEY_USER_STATE_CUTOUT   = "CASH_KEY_USER_STATE_CUTOUT";

    public final static String FRIEND_STATUS_NONE           = "NONE";
    public final static String FRIEND_STATUS_NORMAL         = "NORMAL";
    public final static String FRIEND_STATUS_FAVORITES      = "FAVORITES";
    public final static String FRIEND_STATUS_HIDE           = "HIDE";
    public final static String FRIEND_STATUS_CUTOUT         = "CUTOUT";

    public final static String APP_USE_STATUS_UPDATE        = "UPDATE";
    public final static String APP_USE_STATUS_USE           = "USE";

    public final static String USER_STATUS_USE              = "USE";
    public final static String USER_STATUS_SUSPEND          = "SUSPEND";
    public final static String USER_STATUS_LEAVE            = "LEAVE";

    /**
     * Shared-preference keys read and written only by the age-verification and phone-certification
     * methods of this class.
     */
    private static final String PREF_NEED_AGE_VERIFY         = "NeedAgeVerify";
    private static final String PREF_NEED_AGE_VERIFY_CALL_NUMBER = "NeedAgeVerifyCallNumber";
    private static final String PREF_NEED_PHONE_CERTIFY      = "NeedPhoneCertify";

    public static boolean SHOW_MYPROFILE_GENDER             = true;

    public static boolean USE_RECOMMENDED_VIDEO             = true;

    public static boolean TEST_AUTO_MATCH                   = false;

    public static int PRIVATE_CHAT_STATUS                   = -1;

    public static String PROHIBITED_WORDS_LIST              = "";
    /**
     * SERVER_TYPE of this enum drives initServer, the age-verification cutoff,
     * requiresPhoneCertification and shouldApplyFlagSecure.
     */
    public enum ServerType {
        상용,                     // 0
        QC,                     // 1
        메가미트,                 // 2
        개발,                     // 3
        이중화테스트                // 4
    }
    /**
     * valueOf looks the constant up by name, so a name that matches no constant would throw
     * IllegalArgumentException while the class is initializing.
     */
    public static ServerType SERVER_TYPE                    = ServerType.valueOf("상용");

    /**
     * 로컬 서버: 시스템 속성 argo.server.port 가 있으면 모든 서버 주소(API, OAuth, 파일, 구 파일, VF, KMC,
     * 채팅 서버)를 이 기기(127.0.0.1)의 그 포트로 돌린다. 채팅(XMPP) 포트는 OPENFIRE_PORT 그대로.
     */
    public static final String LOCAL_SERVER_PROPERTY        = "argo.server.port";

    static {
        // Runs once at class load, after the endpoint initializers above it, which is why it must
        // stay below them: Java runs static initializers in textual order, so later field
        // initializers would overwrite its changes.
        useLocalServer();
    }

    /** The local server base ("http://127.0.0.1:port"), or null when the setting is off. */
    public static String localServerUrl() {
        String port = System.getProperty(LOCAL_SERVER_PROPERTY);
        return (port == null || port.isEmpty()) ? null : "http://127.0.0.1:" + port;
    }

    private static void useLocalServer() {
        String local = localServerUrl();
        if (local == null) return;
        // The chat host gets the bare address with no scheme or port, unlike the HTTP endpoints
        // below.
        OPENFIRE_URL = "127.0.0.1";
        FILESERVER_URL_OLD = "http://127.0.0.1";
        FILESERVER_PORT_OLD = System.getProperty(LOCAL_SERVER_PROPERTY);
        FILESERVER_URL = "http://127.0.0.1";
        FILESERVER_PORT = System.getProperty(LOCAL_SERVER_PROPERTY);
        OAUTH_API_URL = local + "/oauth/token";
        API_SERVER_URL = local + "/api/";
        VF_SERVER_URL = local;
        KMC_AUTH_URL = local + "/api/kmcert/auth";
    }

    //그룹 메시지 타입 ( XMPP )
    public enum MessageType {
        MESSAGE_TYPE_SYSTEM,
        MESSAGE_TYPE_CHAT,
        MESSAGE_TYPE_FILE,
        MESSAGE_TYPE_DIRECT,
        MESSAGE_TYPE_ADD_FRIEND,
        MESSAGE_TYPE_LIKE_IT,
        MESSAGE_TYPE_MARKETING,
        MESSAGE_TYPE_PRIVATE_CHAT,
    }

    //시스템 메시지 타입
    public enum SystemMessageType {
        SYSTEM_TYPE_NOTICE,
        SYSTEM_TYPE_SUSPEND,
        SYSTEM_TYPE_ACCOUNT_REFRESH,    //Update Account Info
        SYSTEM_TYPE_TOKEN_REFRESH,      //Update Token Info
    }

    //1:1 통화 요청 메시지 타입
    public enum DirectCallSubType {
        MESSAGE_TYPE_DIRECT_REQUEST,
        MESSAGE_TYPE_DIRECT_REJECT,
        MESSAGE_TYPE_DIRECT_CANCEL
    }

    //파일 전송 타입
    public enum TransFileSubType {
        TRANS_TYPE_IMAGE,
        TRANS_TYPE_VIDEO,
        TRANS_TYPE_AUDIO,
        TRANS_TYPE_FILE
    }

    //친구 요청 등록/수락/거절/수신(상대방 등록)/수신(내가 수락)/수신(내가 거절)
    public enum FriendRequestSubType {
        REQ,
        RES_ACCEPT,
        RES_IGNORE,
        RECV,
        ACCEPT,
        IGNORE
    }

    public enum LikeItSubType {
        ADDED
    }

    public enum PrivateChatRequestSubType {
        REQ,
        RES_ACCEPT,
        RES_IGNORE,
        RECV,
        ACCEPT,
        IGNORE
    }

    public enum AppEventType {
        RECOMMEND_VIDEO_LIST,
        RECOMMEND_VIDEO_PAY_DIRECT_CALL,
        FRIEND_PAY_DIRECT_CALL
    }

    /**
     * The constructor only writes static fields, so constructing again after changing SERVER_TYPE
     * or a flavor flag repoints every endpoint and rewrites the flavor values.
     */
    public ArgoConstants() {
        CustomLog.d(TAG, "ARLAUNCH ArgoConstants onCreate ======================================");
        initFlavor();
        initServer();
    }

    private void initFlavor() {
        // The branches are exclusive; if no flag is true, the flavor fields keep their current
        // values.
        if (isARGO) {
            APP_TYPE                = "ARGO";
            TAG                     = "ARGO";
            USER_DB_NAME            = "UserList.db";
            PRIVACY_POLICY_URL      = "https://www.videochat.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "https://www.videochat.example/home/termsOfService";
        } else if (isYaja) {
            APP_TYPE                = "Yaja";
            TAG                     = "Yaja";
            USER_DB_NAME            = "YajaUserList.db";
            PRIVACY_POLICY_URL      = "http://www.flavorb.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "http://www.flavorb.example/home/termsOfService";
        } else if (isOnion) {
            APP_TYPE                = "Orange";
            TAG                     = "Orange";
            USER_DB_NAME            = "OrangeUserList.db";
            PRIVACY_POLICY_URL      = "http://www.flavorb.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "http://www.flavorb.example/home/termsOfService";
        } else if (isPeach) {
            APP_TYPE                = "Peach";
            TAG                     = "Peach";
            USER_DB_NAME            = "PeachUserList.db";
            PRIVACY_POLICY_URL      = "http://www.flavorb.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "http://www.flavorb.example/home/termsOfService";
        } else if (isAZAview) {
            APP_TYPE                = "AZAview";
            TAG                     = "AZAview";
            USER_DB_NAME            = "AZAviewUserList.db";
            PRIVACY_POLICY_URL      = "http://www.flavorc.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "http://www.flavorc.example/home/termsOfService";
        } else if (isGuroja) {
            APP_TYPE                = "Guroja";
            TAG                     = "Guroja";
            USER_DB_NAME            = "GurojaUserList.db";
            PRIVACY_POLICY_URL      = "http://www.flavord.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "http://www.flavord.example/home/termsOfService";
        } else if (isTalkaza) {
            APP_TYPE                = "Talkaza";
            TAG                     = "Talkaza";
            USER_DB_NAME            = "TalkazaUserList.db";
            PRIVACY_POLICY_URL      = "http://www.flavore.example/home/privacyPolicy";
            TERMS_SERVICE_URL       = "http://www.flavore.example/home/termsOfService";
        }
    }

    public void initServer() {
        // Each case writes its own host and port set; a null SERVER_TYPE would throw
        // NullPointerException at this switch.
        switch (SERVER_TYPE) {
            case 상용: { //공식
                OPENFIRE_URL = "chat.videochat.example";
                OPENFIRE_PORT = "5222";
                FILESERVER_URL_OLD = "http://203.0.113.10";
                FILESERVER_PORT_OLD = "9090";
                FILESERVER_URL = "https://chat.videochat.example";
                FILESERVER_PORT = "8443";
                OAUTH_API_URL = "https://api.videochat.example:443/oauth/token";
                API_SERVER_URL = "https://api.videochat.example:443/api/";
                // Only the 상용 and QC cases assign KMC_AUTH_URL; the other three cases leave
                // whatever value it already held.
                KMC_AUTH_URL = "https://api.videochat.example/api/kmcert/auth";
                break;
            }
            case QC: { //개발서버
                OPENFIRE_URL = "qc.videochat.example";
                OPENFIRE_PORT = "5222";
                // The file server hosts are built from OPENFIRE_URL, so in this case and the next
                // two OPENFIRE_URL must be assigned first.
                FILESERVER_URL_OLD = "http://" + OPENFIRE_URL;
                FILESERVER_PORT_OLD = "9090";
                FILESERVER_URL = "http://" + OPENFIRE_URL;
                FILESERVER_PORT = "8081";
                OAUTH_API_URL = "https://qc.videochat.example:18443/oauth/token";
                API_SERVER_URL = "https://qc.videochat.example:18443/api/";
                KMC_AUTH_URL = "http://qc.videochat.example:18080/api/kmcert/auth";
                break;
            }
            case 메가미트: { //테스트서버
                OPENFIRE_URL = "203.0.113.20";
                OPENFIRE_PORT = "5222";
                FILESERVER_URL_OLD = "http://" + OPENFIRE_URL;
                FILESERVER_PORT_OLD = "9090";
                FILESERVER_URL = "http://" + OPENFIRE_URL;
                FILESERVER_PORT = "8082";
                OAUTH_API_URL = "https://partner.testhost.example/oauth/token";
                API_SERVER_URL = "https://partner.testhost.example/api/";
                break;
            }
            case 개발: { //개발서버
                OPENFIRE_URL = "172.16.31.173";
                OPENFIRE_PORT = "5222";
                FILESERVER_URL_OLD = "http://" + OPENFIRE_URL;
                FILESERVER_PORT_OLD = "9090";
                FILESERVER_URL = "http://" + OPENFIRE_URL;
                FILESERVER_PORT = "8081";
                OAUTH_API_URL = "http://172.16.31.173:18080/oauth/token";
                API_SERVER_URL = "http://172.16.31.173:18080/api/";
                break;
            }
            case 이중화테스트: { //이중화테스트서버
                OPENFIRE_URL = "chat33.videochat.example";
                OPENFIRE_PORT = "5222";
                FILESERVER_URL_OLD = "http://203.0.113.10";
                FILESERVER_PORT_OLD = "9090";
                FILESERVER_URL = "http://chat33.videochat.example";
                FILESERVER_PORT = "8443";
                OAUTH_API_URL = "https://api.videochat.example:443/oauth/token";
                API_SERVER_URL = "https://api.videochat.example:443/api/";
                break;
            }
        }
        useLocalServer();
    }

    public static ArgoStateMgr getArgoStateMgr() {
        return ArgoStateMgr.getInstance();
    }

    /**
     * 개발 설정 비밀번호 검증 (SHA-256 해시 비교)
     */
    public static boolean verifyDevModePassword(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest is taken over the UTF-8 bytes of input; a null input throws
            // NullPointerException here, which the catch below does not handle.
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 becomes 255
                // and then "ff" rather than a negative value.
                String hex = Integer.toHexString(0xff & b);
                // Pads single-digit values so every byte gives two characters, for example 0x0a
                // becomes "0a", which keeps the result 64 characters long.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return DEV_MODE_PASSWORD_HASH.equals(hexString.toString());
        } catch (NoSuchAlgorithmException e) {
            // If the platform has no SHA-256, every password is rejected.
            return false;
        }
    }

    public static void setMyUserInfo(UserInfo userInfo) {
        // A null argument is ignored, so this setter cannot clear MY_USER_INFO.
        if ( userInfo != null ) {
            MY_USER_INFO = userInfo;
        }
    }

    public static boolean initFilePath(Context context) {
        // Repeat calls return early once all five paths are set, and the paths computed earlier
        // stay unchanged.
        if(!StringUtils.isNullOrEmpty(CONTENT_DOWNLOAD_PATH) &&
                !StringUtils.isNullOrEmpty(CONTENT_SHARE_PATH) &&
                !StringUtils.isNullOrEmpty(CONTENT_VIDEO_PATH) &&
                !StringUtils.isNullOrEmpty(DOWNLOAD_IMAGE_STORAGE_PATH) &&
                !StringUtils.isNullOrEmpty(DOWNLOAD_ITEM_STORAGE_PATH)) {
            return true;
        }

        CustomLog.d(TAG, ">>>>>>> [initFilePath] Build.VERSION_CODES : " + Build.VERSION.SDK_INT);

        if ( context != null ) {
            // Prefers the app-specific external Downloads directory, then Documents; if both are
            // null it returns false and leaves every path unset.
            if (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
                CONTENT_DOWNLOAD_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
            } else if (context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null) {
                CONTENT_DOWNLOAD_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator;
            } else {
                return false;
            }
        }

        // ".share" is appended after the trailing separator, giving a dot-prefixed directory path
        // with no trailing separator of its own.
        CONTENT_SHARE_PATH = CONTENT_DOWNLOAD_PATH + ".share";

        // The video cache path ends with a separator, but the two storage paths below do not, so
        // callers have to join file names to them differently.
        CONTENT_VIDEO_PATH = context.getCacheDir().getAbsolutePath() + File.separator + "argo" + File.separator + "vcache" + File.separator;
        DOWNLOAD_IMAGE_STORAGE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + "content";
        DOWNLOAD_ITEM_STORAGE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + "ArgoItem";

        return true;
    }

    private static String toUpperOrNull(String value) {
        return AsciiCase.upper(value);
    }

    public static void initLocaleCodes(Context context) {
        LANGUAGE_CODE = Locale.getDefault().getLanguage();
        // Chinese is the only language that gets the region appended, for example language "zh"
        // and country "TW" give "zh-TW".
        if("zh".equals(LANGUAGE_CODE)) {
            LANGUAGE_CODE = LANGUAGE_CODE + "-" + Locale.getDefault().getCountry();
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;

        // The order is SIM country, then network country, then the default locale's country; the
        // telephony values are upper-cased, so a blank SIM value and a network value of "kr" give
        // "KR".
        if (telephonyManager != null) {
            countryCode = toUpperOrNull(telephonyManager.getSimCountryIso());
            if (StringUtils.isNullOrEmpty(countryCode)) {
                countryCode = toUpperOrNull(telephonyManager.getNetworkCountryIso());
            }
        }
        NETWORK_COUNTRY_CODE = StringUtils.isNullOrEmpty(countryCode)
                ? Locale.getDefault().getCountry() : countryCode;

        // Final fallbacks for the case where the locale reports an empty language or no source
        // supplies a country.
        if( StringUtils.isNullOrEmpty(LANGUAGE_CODE) ) {
            LANGUAGE_CODE = "en";
        }

        if( StringUtils.isNullOrEmpty(NETWORK_COUNTRY_CODE) ) {
            NETWORK_COUNTRY_CODE = "A0";
        }

        CustomLog.d("ARGO", "ARLAUNCH initLocaleCodes : NETWORK_COUNTRY_CODE , LANGUAGE_CODE : " + NETWORK_COUNTRY_CODE + " , " + LANGUAGE_CODE);
    }

    /**
     * 최신 가입자(나이 인증 대상) 여부 판정. 서버 타입에 따라 기준 번호가 다르다.
     * 단, 본인인증이 필요한 한국 사용자는 대상에서 제외한다.
     */
    public static boolean isAgeVerifyRuleTarget(String myCallNumber) {
        // Users who need phone certification, that is Korean users on 상용, are never
        // age-verification targets.
        if (requiresPhoneCertification()) {
            return false;
        }
        // QC and 개발 use one cutoff and 상용, 메가미트 and 이중화테스트 use the other; AgeVerifyPolicy makes
        // the comparison itself.
        String cutoff = (SERVER_TYPE == ServerType.QC || SERVER_TYPE == ServerType.개발)
                ? "0000145a"
                : "000slzi6";
        return AgeVerifyPolicy.isNewSignupCallNumber(myCallNumber, cutoff);
    }

    public static boolean needsAgeVerify() {
        // Returns false when the preference has never been written.
        return Utils.getSharedPrefBoolean(PREF_NEED_AGE_VERIFY, false);
    }

    public static boolean needsAgeVerifyFor(String myCallNumber) {
        if (!needsAgeVerify()) {
            return false;
        }
        // A null or empty stored number means the flag applies to every user. Otherwise the match
        // ignores case, so stored "abc123" matches "ABC123", and a null myCallNumber does not
        // match.
        String scopedCallNumber = Utils.getSharedPrefString(PREF_NEED_AGE_VERIFY_CALL_NUMBER);
        return scopedCallNumber == null || scopedCallNumber.isEmpty()
                || scopedCallNumber.equalsIgnoreCase(myCallNumber);
    }

    public static void setNeedAgeVerify(boolean needAgeVerify) {
        Utils.putSharedPrefBoolean(PREF_NEED_AGE_VERIFY, needAgeVerify);
    }

    public static void setNeedAgeVerifyFor(String myCallNumber) {
        // The number is stored before the flag is set, so a reader that sees the flag true also
        // finds the number already scoped. setNeedAgeVerify(false) clears only the flag and leaves
        // this number stored.
        Utils.putSharedPrefString(PREF_NEED_AGE_VERIFY_CALL_NUMBER, myCallNumber);
        setNeedAgeVerify(true);
    }

    public static void setNeedPhoneCertify(boolean needPhoneCertify) {
        Utils.putSharedPrefBoolean(PREF_NEED_PHONE_CERTIFY, needPhoneCertify);
    }

    public static boolean needsPhoneCertify() {
        // The stored flag counts only while requiresPhoneCertification holds; otherwise the
        // short-circuit returns false without reading the preference.
        return requiresPhoneCertification()
                && Utils.getSharedPrefBoolean(PREF_NEED_PHONE_CERTIFY, false);
    }

    public static boolean requiresPhoneCertification() {
        // Depends on NETWORK_COUNTRY_CODE, so it returns false until initLocaleCodes has set "KR".
        return isKoreanUser() && SERVER_TYPE == ServerType.상용;
    }

    public static boolean isKoreanUser() {
        // The comparison ignores case, so "kr" also counts as Korean.
        return NETWORK_COUNTRY_CODE != null
                && "KR".equalsIgnoreCase(NETWORK_COUNTRY_CODE);
    }

    public static boolean shouldApplyFlagSecure() {
        // Tied only to the 상용 server type, not to the flavor or to the user.
        return SERVER_TYPE == ServerType.상용;
    }

    public static boolean isAccountBlocked() {
        // With no user info or no call number, the account is treated as not blocked.
        if (MY_USER_INFO == null || MY_CALL_NUMBER == null) {
            return false;
        }
        if ( !MY_CALL_NUMBER.equals(MY_USER_INFO.getUserCallNumber()) ) {
            return false; //이전 사용자 정보가 있다면 패스
        }
        // Any status other than exactly "USE", the value of USER_STATUS_USE, blocks the account,
        // including a null status.
        if (!"USE".equals(MY_USER_INFO.getUserStatus())) {
            return true; // 명시적 member 차단
        }
        // An active account is still blocked when its pause flag is set.
        return MY_USER_INFO.getAccountPause(); // 일시정지 차단
    }

    public static boolean isHost(String callNumber) {
        if (callNumber == null || callNumber.isEmpty()) {
            return false;
        }
        // Only the first character is checked, and in either case: "z12" and "Z12" are hosts,
        // "aZ1" is not.
        return callNumber.startsWith("Z") || callNumber.startsWith("z");
    }

    public static boolean amIHost() {
        // Returns false while MY_CALL_NUMBER is null, through the null check in isHost.
        return isHost(MY_CALL_NUMBER);
    }

    public static boolean isArgoTeam(String callNumber) {
        if (callNumber == null || callNumber.isEmpty()) {
            return false;
        }
        // Same first-character test as isHost but with "Y", so DEFAULT_TEAM_CALL_NUMBER counts as
        // a team number.
        return callNumber.startsWith("Y") || callNumber.startsWith("y");
    }

    public static void setMyCallNumber(String newCallNumber) {
        // Null or empty input is ignored, so the stored number cannot be cleared here. Crashlytics
        // gets the new user id only when the instance has already been set.
        if (StringUtils.isNotEmpty(newCallNumber)) {
            MY_CALL_NUMBER = newCallNumber;
            if (mFirebaseCrashlytics != null) {
                mFirebaseCrashlytics.setUserId(newCallNumber);
            }
        }
    }

}
