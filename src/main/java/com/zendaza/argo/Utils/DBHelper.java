/*
 * Keeps the app's local SQLite database behind one shared helper. It stores users, profile images,
 * friends, match history, chats, call logs, filter items and per-category sync dates, and it also
 * runs housekeeping that reports database health to Crashlytics. setInstance must run before
 * getInstance returns a helper. Reads open a cursor and map rows to model objects, while writes
 * wrap their statements in a non-exclusive transaction through beginTransactionSafety and
 * endTransactionSafety and mostly print failures instead of throwing. The housekeeping shares
 * process-wide static state: the current and previous match peer consulted by purgePassedPeer, a
 * cached flag that the lookup indexes exist, and counters and markers that ensureIndexes,
 * purgeLikeTable and reportDbStats keep in shared preferences.
 */
package com.zendaza.argo.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.ChatContent;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.FriendItem;
import com.zendaza.argo.Model.HistoryItem;
import com.zendaza.argo.Model.LikeItModel;
import com.zendaza.argo.Model.UserInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The constructor is private, so the single instance comes from setInstance. mLastSyncDate is the
 * only in-memory copy of stored data. Every other read goes straight to SQLite.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final int DATA_CHANGED = 2;
    /**
     * Returned by isInserted, isInsertedChat, isInsertedDirectCall and isInsertedFilterItem when a
     * matching row exists. NO_DATA, its negation, is the opposite result.
     */
    public static final int DATA_INSERTED = 25535;
    public static final int DATA_NO_CHANGED = 0;
    /**
     * Thresholds for reportDbStats. A database of 50 MB or more (main file plus WAL) or a
     * UserImgTable sequence of 1000 or more triggers a one-time Crashlytics report.
     */
    private static final long DB_STATS_LARGE_IMG_ROWS = 1000L;
    private static final long DB_STATS_LARGE_MB = 50L;
    /**
     * Schema version. setInstance passes the literal 8, the same value, and onUpgrade walks from
     * the stored version up to it.
     */
    private static final int DB_VERSION = 8;
    /**
     * Cap on how many distinct call numbers reportIncompleteUserWrite reports per process.
     */
    private static final int INCOMPLETE_USER_REPORT_MAX = 5;

    /**
     * Category keys stored as tableName in SyncDate. insertSyncDate compares against name(), and
     * only categories that have a branch there get an updateDate value.
     */
    public enum SYNC_CATEGORY {
        FRIEND,
        FRIEND_INFO,
        BE_CUTOUT,
        SERVER,
        COUNTRY_FILTER,
        COUNTRY_FILTER_CHARGE,
        TOKEN_INFO,
        TOKEN_HEART_INFO,
        MY_INFO,
        DEVICE_TOKEN,
        CUSTOM_OPTION,
        PROHIBITED_WORDS,
        RECOMMEND_VIDEO_SETTING,
        REMAIN_TOKEN,
        SYNC_DATE,
        ITEM_OVERLAY,
        ITEM_STICKER,
        ITEM_TIME_STICKER,
        ITEM_EMOTICON
    }

    /**
     * How long, in elapsed-realtime milliseconds, the previous match peer stays protected from
     * purgePassedPeer after noteMatchPeer replaces it.
     */
    private static final long PREV_MATCH_PEER_GUARD_MS = 60000L;
    /**
     * Shared-preference keys: the last stats line from reportDbStats, the one-shot report markers,
     * the image-index attempt counter with its marker, and the like-purge totals accumulated
     * across runs.
     */
    private static final String PREF_DB_STATS = "db_stats_last";
    private static final String PREF_DB_STATS_REPORTED_VC = "db_stats_reported_vc";
    private static final String PREF_INDEX_IMG_ATTEMPTS = "db_index_img_attempts";
    private static final String PREF_INDEX_IMG_ATTEMPTS_VC = "db_index_img_attempts_vc";
    private static final String PREF_INDEX_REPORTED = "db_index_reported";
    private static final String PREF_LIKE_PURGE_FAIL_VC = "db_like_purge_fail_vc";
    private static final String PREF_LIKE_PURGE_INDEX_MS = "db_like_purge_index_ms";
    private static final String PREF_LIKE_PURGE_MAX_BATCH_MS = "db_like_purge_max_batch_ms";
    private static final String PREF_LIKE_PURGE_RUNS = "db_like_purge_runs";
    private static final String PREF_LIKE_PURGE_TOTAL_MS = "db_like_purge_total_ms";
    private static final String PREF_LIKE_PURGE_TOTAL_ROWS = "db_like_purge_total_rows";
    /**
     * Latest server sync dates, one per category. They are assigned outside this class and read by
     * insertSyncDate when it records that category.
     */
    public static String SYNC_BE_CUTOUT_DATE;
    public static String SYNC_COUNTRY_FILTER_CHARGE_DATE;
    public static String SYNC_COUNTRY_FILTER_DATE;
    public static String SYNC_DEVICE_TOKEN_DATE;
    public static String SYNC_FRIEND_DATE;
    public static String SYNC_FRIEND_INFO_DATE;
    public static String SYNC_ITEM_EMOTICON_DATE;
    public static String SYNC_ITEM_OVERLAY_DATE;
    public static String SYNC_ITEM_STICKER_DATE;
    public static String SYNC_ITEM_TIME_STICKER_DATE;
    public static String SYNC_MY_INFO_DATE;
    public static String SYNC_PROHIBITED_WORDS_DATE;
    public static String SYNC_RECOMMEND_VIDEO_SETTING_DATE;
    public static String SYNC_SERVER_DATE;
    public static String SYNC_TOKEN_HEART_INFO;
    public static String SYNC_TOKEN_INFO;

    /**
     * Table names. Several SQL strings below spell the same names out literally, so a rename must
     * change both places.
     */
    public static final String TABLE_BE_CUTOUT = "BeCutoutTable";
    public static final String TABLE_CHAT_HISTORY = "ChatHistory";
    public static final String TABLE_DIRECT_CALL_HISTORY = "DirectCallHistory";
    public static final String TABLE_FILTER_ITEM = "FilterItemTable";
    // 친구 테이블
    public static final String TABLE_FRIEND_USER = "FriendTable";
    // 프로필 이미지 테이블 - 히스토리 유저들
    public static final String TABLE_HISTORY_PROFILE_IMG = "HistoryImgTable";
    // 히스토리 테이블
    public static final String TABLE_HISTORY_USER = "HistoryTable";
    public static final String TABLE_LAST_CHAT_HISTORY = "LastChatHistory";
    // 프로필 이미지 테이블 - 유저들
    public static final String TABLE_PROFILE_IMG = "UserImgTable";
    // 동기화 일자
    public static final String TABLE_SYNC = "SyncDate";
    // 유저정보 테이블
    public static final String TABLE_USER = "UserTable";
    public static final String TABLE_USER_LIKE_IT = "UserLikeItTable";
    private static final String TAG = "ARGO_DB";
    /**
     * Building the image index or scanning it once at or above this many milliseconds marks
     * ensureIndexes as an anomaly. purgeLikeTable uses the same bar for its worst batch and its
     * index drop.
     */
    private static final long INDEX_SLOW_MS = 1000;
    /**
     * ensureIndexes stops trying the UserImgTable index once this many attempts have been counted
     * without a successful build.
     */
    private static final int INDEX_IMG_MAX_ATTEMPTS = 3;
    /**
     * A second scan slower than this defers creating that index to a later ensureIndexes call.
     */
    private static final long INDEX_WARM_CHECK_MAX_MS = 1000;
    private static final String INDEX_IMG = "idx_userimg_callnumber";
    private static final String INDEX_LIKE = "idx_like_receiver_sender";
    /**
     * Like-purge tuning. Each batch deletes at most 5000 rows by _id range and then rests 30 ms,
     * and a run stops after 60 s. A finished purge is reported when at least 100000 rows were
     * removed in total.
     */
    private static final int LIKE_PURGE_BATCH_ROWS = 5000;
    private static final int LIKE_PURGE_REPORT_MIN_ROWS = 100000;
    private static final long LIKE_PURGE_REST_MS = 30;
    private static final long LIKE_PURGE_MAX_RUN_MS = 60000;
    /**
     * Sentinel for "no row", the negation of DATA_INSERTED. getFriendRelation also returns it for
     * a missing friend.
     */
    public static final int NO_DATA = -25535;
    /**
     * Each row is {index name, table, column list}. createIndexSql, scanForIndex and indexesReady
     * read the three slots by position, so a new entry must keep that order.
     */
    private static final String[][] INDEXES = {new String[]{"idx_friend_callnumber", TABLE_FRIEND_USER, "userCallNumber"}, new String[]{"idx_user_callnumber", TABLE_USER, "userCallNumber"}, new String[]{INDEX_IMG, TABLE_PROFILE_IMG, "userCallNumber"}};
    /**
     * Set once indexesReady finds every INDEXES entry in sqlite_master and never cleared
     * afterwards. An index dropped later in the same process is therefore not noticed.
     */
    private static volatile boolean sIndexesReady = false;
    /**
     * Running count of peers whose images purgePassedPeer deleted in this process. It is pushed to
     * Crashlytics as db_purged.
     */
    private static int sPassedPeersPurged = 0;
    /**
     * Call numbers already reported by reportIncompleteUserWrite. The set is its own lock and
     * stops growing at INCOMPLETE_USER_REPORT_MAX entries.
     */
    private static final Set<String> sIncompleteUserReported = new HashSet<>();
    /**
     * Guards sMatchPeer, sPrevMatchPeer and sPrevMatchPeerUntil so the three always change
     * together.
     */
    private static final Object sMatchPeerLock = new Object();
    private static String sMatchPeer;
    private static String sPrevMatchPeer;
    /**
     * Elapsed-realtime deadline after which sPrevMatchPeer no longer counts as recent.
     */
    private static long sPrevMatchPeerUntil;
    /**
     * Volatile so the double-checked locking in setInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile DBHelper mInstance;
    /**
     * Last updateDate written per sync category, guarded by synchronizing on the map itself.
     * insertSyncDate uses it to skip unchanged writes, getAllSyncDate seeds missing entries from
     * the table, and dropAllTable clears it.
     */
    private final HashMap<String, String> mLastSyncDate = new HashMap<>();

    /**
     * Callback that purgeLikeTable polls after each batch. Returning false ends the run early and
     * leaves the remaining rows for a later call.
     */
    public interface PurgeGate {
        boolean canContinue();
    }

    /**
     * name is a full file path, so SQLiteOpenHelper opens the file at that path instead of looking
     * it up in the default databases directory.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Pushes the stats line saved by the last reportDbStats into Crashlytics keys. A missing
     * preference passes null, which setDbStatsKeys ignores.
     */
    public static void applySavedDbStats() {
        setDbStatsKeys(Utils.getSharedPrefString(PREF_DB_STATS, null));
    }

    /**
     * Begins a non-exclusive transaction. If that throws IllegalStateException, one open
     * transaction is ended and the begin is retried once. A second failure is only printed, so
     * callers can continue with no transaction open.
     */
    private void beginTransactionSafety(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.beginTransactionNonExclusive();
            } catch (IllegalStateException e) {
                try {
                    db.endTransaction();
                    db.beginTransactionNonExclusive();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Orders chat items by their time strings using the default-locale Collator, which compares
     * text, not numbers. Times must share one fixed-width format to sort chronologically.
     */
    private static int compareByTime(ChatContent content, ChatContent content2) {
        return Collator.getInstance().compare(content.getTime(), content2.getTime());
    }

    /**
     * Example: {idx_friend_callnumber, FriendTable, userCallNumber} gives CREATE INDEX IF NOT
     * EXISTS idx_friend_callnumber ON FriendTable(userCallNumber); which does nothing when the
     * index already exists.
     */
    private static String createIndexSql(String[] index) {
        return new StringBuilder("CREATE INDEX IF NOT EXISTS ").append(index[0]).append(" ON ").append(index[1]).append("(").append(index[2]).append(");").toString();
    }

    // Deletes one batch of rows by _id range; -1 when the table is empty.
    private int deleteLikeBatch(SQLiteDatabase db, SQLiteStatement stmt) {
        // ok becomes true only after beginTransactionSafety returns, so the finally block never
        // ends a transaction this method did not try to open.
        boolean ok = false;
        try {
            beginTransactionSafety(db);
            ok = true;
            // Range example: with min(_id) 12001 the bound is 17001, so ids 12001 to 16999... more
            // precisely every id below 17001, at most 5000 rows because _id is a unique integer.
            // Gaps left by earlier deletes make a batch smaller. An empty table returns -1 before
            // anything is written, leaving the transaction unmarked.
            long minId = DatabaseUtils.longForQuery(db, "SELECT ifnull(min(_id), -1) FROM UserLikeItTable;", null);
            if (minId < 0) {
                return -1;
            }
            stmt.bindLong(1, minId + ((long) LIKE_PURGE_BATCH_ROWS));
            int rows = stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return rows;
        } finally {
            if (ok) {
                endTransactionSafety(db);
            }
        }
    }

    /**
     * Ends the current transaction, committing it only if it was marked successful. Skipped for a
     * null or closed database, and an IllegalStateException (no open transaction) is only printed.
     */
    private void endTransactionSafety(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            try {
                db.endTransaction();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when sqlite_master lists an object of that type ('table' or 'index') with exactly that
     * name.
     */
    private static boolean existsInSchema(SQLiteDatabase db, String type, String name) {
        return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = ? AND name = ?;", new String[]{type, name}) > 0;
    }

    /**
     * Returns null until setInstance has succeeded, so every caller must handle a missing helper.
     */
    public static DBHelper getInstance() {
        if (mInstance == null) {
            return null;
        }
        return mInstance;
    }

    /**
     * Thumbnails keyed by call number for users who also appear in the given table. table is
     * spliced into the SQL, so only the table-name constants should be passed. Duplicate image
     * rows for one user leave the last one read.
     */
    private HashMap<String, byte[]> getThumbImgsIn(String table) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT userCallNumber, thumbImg FROM UserImgTable WHERE userCallNumber IN (SELECT userCallNumber FROM " + table + ");", null);
        HashMap<String, byte[]> result = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                // Column indexes are looked up on every row. A result lacking either column skips
                // the row instead of failing.
                int userCallNumberIdx = cursor.getColumnIndex("userCallNumber");
                int thumbImgIdx = cursor.getColumnIndex("thumbImg");
                if (!(userCallNumberIdx == -1 || thumbImgIdx == -1)) {
                    String userCallNumber = cursor.getString(userCallNumberIdx);
                    try {
                        result.put(userCallNumber, cursor.getBlob(thumbImgIdx));
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the current cursor row to a UserInfo. A column absent from the query's result gives an
     * empty string, or false for the two need flags, so joins may select a subset of columns. A
     * flag is true only when stored as exactly 1.
     */
    private UserInfo getUserInfoByCursor(Cursor c) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserCallNumber(c.getColumnIndex("userCallNumber") == -1 ? "" : c.getString(c.getColumnIndex("userCallNumber")));
        userInfo.setUserName(c.getColumnIndex("userName") == -1 ? "" : c.getString(c.getColumnIndex("userName")));
        userInfo.setBirthYear(c.getColumnIndex("birthYear") == -1 ? "" : c.getString(c.getColumnIndex("birthYear")));
        userInfo.setGenderCode(c.getColumnIndex("genderCode") == -1 ? "" : c.getString(c.getColumnIndex("genderCode")));
        userInfo.setCountryCode(c.getColumnIndex("countryCode") == -1 ? "" : c.getString(c.getColumnIndex("countryCode")));
        userInfo.setLanguageCode(c.getColumnIndex("languageCode") == -1 ? "" : c.getString(c.getColumnIndex("languageCode")));
        userInfo.setTimezone(c.getColumnIndex("timezone") == -1 ? "" : c.getString(c.getColumnIndex("timezone")));
        userInfo.setAppType(c.getColumnIndex("appType") == -1 ? "" : c.getString(c.getColumnIndex("appType")));
        userInfo.setUserStatus(c.getColumnIndex("userStatus") == -1 ? "" : c.getString(c.getColumnIndex("userStatus")));
        userInfo.setUserStatusModDateGMT(c.getColumnIndex("userStatusModDateGMT") == -1 ? "" : c.getString(c.getColumnIndex("userStatusModDateGMT")));
        userInfo.setAccountPauseStopDateGMT(c.getColumnIndex("accountPauseStopDateGMT") == -1 ? "" : c.getString(c.getColumnIndex("accountPauseStopDateGMT")));
        userInfo.setModDateGMT(c.getColumnIndex("modDateGMT") == -1 ? "" : c.getString(c.getColumnIndex("modDateGMT")));
        userInfo.setLikeItCount(c.getColumnIndex("likeItCount") == -1 ? "" : c.getString(c.getColumnIndex("likeItCount")));
        userInfo.setNeedThumbImg(c.getColumnIndex("needThumbImg") != -1 && c.getInt(c.getColumnIndex("needThumbImg")) == 1);
        userInfo.setNeedProfileImg(c.getColumnIndex("needProfileImg") != -1 && c.getInt(c.getColumnIndex("needProfileImg")) == 1);
        CustomLog.d(TAG, userInfo.toString());
        return userInfo;
    }

    /**
     * Builds UserTable column values from a UserInfo after running the incomplete-row report.
     * appType is not included, so an insert takes the column's default and an update leaves the
     * stored appType unchanged. The update paths remove userCallNumber before using the values.
     */
    private ContentValues getValuesByUserInfo(UserInfo userInfo) {
        reportIncompleteUserWrite(userInfo);
        ContentValues values = new ContentValues();
        values.put("userCallNumber", userInfo.getUserCallNumber());
        values.put("userName", userInfo.getUserName());
        values.put("birthYear", userInfo.getBirthYear());
        values.put("genderCode", userInfo.getGenderCode());
        values.put("countryCode", userInfo.getCountryCode());
        values.put("languageCode", userInfo.getLanguageCode());
        values.put("likeItCount", userInfo.getLikeItCount());
        values.put("timezone", userInfo.getTimezone());
        values.put("appType", userInfo.getAppType());
        values.put("userStatus", userInfo.getUserStatus());
        values.put("userStatusModDateGMT", userInfo.getUserStatusModDateGMT());
        values.put("accountPauseStopDateGMT", userInfo.getAccountPauseStopDateGMT());
        values.put("modDateGMT", userInfo.getModDateGMT());
        values.put("needThumbImg", Integer.valueOf(userInfo.getNeedThumbImg() ? 1 : 0));
        values.put("needProfileImg", Integer.valueOf(userInfo.getNeedProfileImg() ? 1 : 0));
        return values;
    }

    // attempts are counted per app version
    private static int imgIndexAttempts() {
        // Returns 0 whenever the stored marker differs from 432. The counter therefore restarts as
        // soon as the marker written by saveImgIndexAttempts changes.
        if (Utils.getSharedPrefInt(PREF_INDEX_IMG_ATTEMPTS_VC, 0) != 432) {
            return 0;
        }
        return Utils.getSharedPrefInt(PREF_INDEX_IMG_ATTEMPTS, 0);
    }

    /**
     * Once true, the result is cached in sIndexesReady and sqlite_master is not queried again. The
     * IN list comes from INDEXES, e.g.
     * 'idx_friend_callnumber','idx_user_callnumber','idx_userimg_callnumber', and all of them must
     * be present: finding 2 of 3 returns false, and a later call checks again.
     */
    private static boolean indexesReady(SQLiteDatabase db) {
        if (sIndexesReady) {
            return true;
        }
        StringBuilder names = new StringBuilder();
        for (String[] index : INDEXES) {
            names.append(names.length() == 0 ? "'" : ",'").append(index[0]).append("'");
        }
        if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = 'index' AND name IN (" + names + ");", null) == ((long) INDEXES.length)) {
            sIndexesReady = true;
        }
        return sIndexesReady;
    }

    // the current match peer, or the previous one within PREV_MATCH_PEER_GUARD_MS
    private static boolean isRecentMatchPeer(String callNumber) {
        // callNumber must not be null because equals is called on it. A match on the current peer
        // has no time limit, while the previous peer only matches before sPrevMatchPeerUntil.
        boolean z;
        synchronized (sMatchPeerLock) {
            z = callNumber.equals(sMatchPeer) || (callNumber.equals(sPrevMatchPeer) && SystemClock.elapsedRealtime() < sPrevMatchPeerUntil);
        }
        return z;
    }

    /**
     * Null or a repeat of the current peer changes nothing, so repeats do not restart the window.
     * Otherwise the current peer moves to previous with a deadline of now plus
     * PREV_MATCH_PEER_GUARD_MS. Example: noting A then B keeps A recent for 60 s and B recent
     * until another peer is noted.
     */
    public static void noteMatchPeer(String callNumber) {
        synchronized (sMatchPeerLock) {
            if (callNumber == null || callNumber.equals(sMatchPeer)) {
                return;
            }
            sPrevMatchPeer = sMatchPeer;
            sPrevMatchPeerUntil = SystemClock.elapsedRealtime() + PREV_MATCH_PEER_GUARD_MS;
            sMatchPeer = callNumber;
        }
    }

    /**
     * Migration run by onUpgrade from version 5. It rebuilds UserTable and HistoryTable, moves
     * history images into UserImgTable, and adds UserLikeItTable and FilterItemTable. Any
     * exception is printed and swallowed, so onUpgrade continues to the later steps either way.
     */
    private void patchDatabase6(SQLiteDatabase db) {
        HashMap<String, UserInfo> users = new HashMap<>();
        // The new user table keeps only these columns; appType and the need flags are added by
        // later upgrade cases. likeItCount is not copied, so migrated rows take its default 0.
        db.execSQL("CREATE TABLE UserTable_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT,userName TEXT,birthYear TEXT,genderCode TEXT,likeItCount TEXT DEFAULT 0,countryCode TEXT,languageCode TEXT,timezone TEXT,userStatus TEXT,userStatusModDateGMT TEXT,accountPauseStopDateGMT TEXT,modDateGMT TEXT);");
        db.execSQL("CREATE TABLE HistoryTable_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT,matchingTime TEXT);");
        Cursor cursor = db.rawQuery("SELECT * FROM UserTable;", null);
        try {
            while (cursor.moveToNext()) {
                int userCallNumberIdx = cursor.getColumnIndex("userCallNumber");
                int userNameIdx = cursor.getColumnIndex("userName");
                int birthYearIdx = cursor.getColumnIndex("birthYear");
                int genderCodeIdx = cursor.getColumnIndex("genderCode");
                int countryCodeIdx = cursor.getColumnIndex("countryCode");
                int languageCodeIdx = cursor.getColumnIndex("languageCode");
                int timezoneIdx = cursor.getColumnIndex("timezone");
                int userStatusIdx = cursor.getColumnIndex("userStatus");
                int userStatusModDateGMTIdx = cursor.getColumnIndex("userStatusModDateGMT");
                int accountPauseStopDateGMTIdx = cursor.getColumnIndex("accountPauseStopDateGMT");
                int modDateGMTIdx = cursor.getColumnIndex("modDateGMT");
                // getColumnIndex results are not checked here. A column missing from the old
                // UserTable throws and ends the whole migration through the outer catch.
                String userCallNumber = cursor.getString(userCallNumberIdx);
                String userName = cursor.getString(userNameIdx);
                String birthYear = cursor.getString(birthYearIdx);
                String genderCode = cursor.getString(genderCodeIdx);
                String countryCode = cursor.getString(countryCodeIdx);
                String languageCode = cursor.getString(languageCodeIdx);
                String timezone = cursor.getString(timezoneIdx);
                String userStatus = cursor.getString(userStatusIdx);
                String userStatusModDateGMT = cursor.getString(userStatusModDateGMTIdx);
                String accountPauseStopDateGMT = cursor.getString(accountPauseStopDateGMTIdx);
                String modDateGMT = cursor.getString(modDateGMTIdx);
                UserInfo userInfo = new UserInfo();
                userInfo.setUserCallNumber(userCallNumber);
                userInfo.setUserName(userName);
                userInfo.setBirthYear(birthYear);
                userInfo.setGenderCode(genderCode);
                userInfo.setCountryCode(countryCode);
                userInfo.setLanguageCode(languageCode);
                userInfo.setTimezone(timezone);
                userInfo.setUserStatus(userStatus);
                userInfo.setUserStatusModDateGMT(userStatusModDateGMT);
                userInfo.setAccountPauseStopDateGMT(accountPauseStopDateGMT);
                userInfo.setModDateGMT(modDateGMT);
                // Keyed by call number, so duplicate rows in the old UserTable keep the last one
                // read.
                users.put(userCallNumber, userInfo);
            }
            // The old HistoryTable carried user columns. Newest-first order matters because only
            // the first row per call number can supply a user that UserTable lacks.
            cursor = db.rawQuery("SELECT * FROM HistoryTable order by matchingTime desc;", null);
            while (cursor.moveToNext()) {
                int userCallNumberIdx2 = cursor.getColumnIndex("userCallNumber");
                int userNameIdx2 = cursor.getColumnIndex("userName");
                int birthYearIdx2 = cursor.getColumnIndex("birthYear");
                int genderCodeIdx2 = cursor.getColumnIndex("genderCode");
                int countryCodeIdx2 = cursor.getColumnIndex("countryCode");
                int languageCodeIdx2 = cursor.getColumnIndex("languageCode");
                int timezoneIdx2 = cursor.getColumnIndex("timezone");
                int userStatusIdx2 = cursor.getColumnIndex("userStatus");
                int userStatusModDateGMTIdx2 = cursor.getColumnIndex("userStatusModDateGMT");
                int accountPauseStopDateGMTIdx2 = cursor.getColumnIndex("accountPauseStopDateGMT");
                int matchingTimeIdx = cursor.getColumnIndex("matchingTime");
                int modDateGMTUserTableIdx = cursor.getColumnIndex("modDateGMT");
                String userCallNumber2 = cursor.getString(userCallNumberIdx2);
                String userName2 = cursor.getString(userNameIdx2);
                String birthYear2 = cursor.getString(birthYearIdx2);
                String genderCode2 = cursor.getString(genderCodeIdx2);
                String countryCode2 = cursor.getString(countryCodeIdx2);
                String languageCode2 = cursor.getString(languageCodeIdx2);
                String timezone2 = cursor.getString(timezoneIdx2);
                String userStatus2 = cursor.getString(userStatusIdx2);
                String userStatusModDateGMT2 = cursor.getString(userStatusModDateGMTIdx2);
                String accountPauseStopDateGMT2 = cursor.getString(accountPauseStopDateGMTIdx2);
                String matchingTime = cursor.getString(matchingTimeIdx);
                String modDateGMT2 = cursor.getString(modDateGMTUserTableIdx);
                UserInfo userInfo2 = new UserInfo();
                userInfo2.setUserCallNumber(userCallNumber2);
                userInfo2.setUserName(userName2);
                userInfo2.setBirthYear(birthYear2);
                userInfo2.setGenderCode(genderCode2);
                userInfo2.setCountryCode(countryCode2);
                userInfo2.setLanguageCode(languageCode2);
                userInfo2.setTimezone(timezone2);
                userInfo2.setUserStatus(userStatus2);
                userInfo2.setUserStatusModDateGMT(userStatusModDateGMT2);
                userInfo2.setAccountPauseStopDateGMT(accountPauseStopDateGMT2);
                userInfo2.setModDateGMT(modDateGMT2);
                ContentValues values = new ContentValues();
                values.put("userCallNumber", userCallNumber2);
                values.put("matchingTime", matchingTime);
                // Every history row is copied, including repeated matches of the same user. Only
                // the call number and matchingTime are kept.
                db.insert(TABLE_HISTORY_USER + "_new", null, values);
                // UserTable data wins over history copies: a user already in the map is not
                // replaced.
                if (!users.containsKey(userCallNumber2)) {
                    users.put(userCallNumber2, userInfo2);
                }
            }
            // Writes each collected user once. A failing insert is printed and the remaining users
            // are still written.
            Iterator<String> it = users.keySet().iterator();
            while (it.hasNext()) {
                UserInfo userInfo3 = users.get(it.next().toString());
                try {
                    ContentValues values2 = new ContentValues();
                    values2.put("userCallNumber", userInfo3.getUserCallNumber());
                    values2.put("userName", userInfo3.getUserName());
                    values2.put("birthYear", userInfo3.getBirthYear());
                    values2.put("genderCode", userInfo3.getGenderCode());
                    values2.put("countryCode", userInfo3.getCountryCode());
                    values2.put("languageCode", userInfo3.getLanguageCode());
                    values2.put("timezone", userInfo3.getTimezone());
                    values2.put("userStatus", userInfo3.getUserStatus());
                    values2.put("userStatusModDateGMT", userInfo3.getUserStatusModDateGMT());
                    values2.put("accountPauseStopDateGMT", userInfo3.getAccountPauseStopDateGMT());
                    values2.put("modDateGMT", userInfo3.getModDateGMT());
                    db.insert(TABLE_USER + "_new", null, values2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Images move from HistoryImgTable into UserImgTable only for users with no row there
            // yet, so an existing UserImgTable image is never overwritten.
            cursor = db.rawQuery("SELECT userCallNumber, profileImg FROM HistoryImgTable;", null);
            while (cursor.moveToNext()) {
                int userCallNumberIdx3 = cursor.getColumnIndex("userCallNumber");
                int profileImgIdx = cursor.getColumnIndex("profileImg");
                if (!(userCallNumberIdx3 == -1 || profileImgIdx == -1)) {
                    Cursor findHistoryProfileImgCursor = db.rawQuery("SELECT * FROM UserImgTable WHERE userCallNumber = ?;", new String[]{cursor.getString(userCallNumberIdx3)});
                    try {
                        if (!findHistoryProfileImgCursor.moveToNext()) {
                            byte[] profileImg = cursor.getBlob(profileImgIdx);
                            ContentValues values3 = new ContentValues();
                            values3.put("userCallNumber", cursor.getString(userCallNumberIdx3));
                            values3.put("profileImg", profileImg);
                            db.insert(TABLE_PROFILE_IMG, null, values3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        findHistoryProfileImgCursor.close();
                    }
                }
            }
            // Drops and renames run only after every copy above has finished, since an earlier
            // exception jumps straight to the catch.
            db.execSQL("DROP TABLE IF EXISTS UserTable");
            db.execSQL("ALTER TABLE " + ("UserTable_new") + " RENAME TO " + "UserTable");
            db.execSQL("DROP TABLE IF EXISTS HistoryTable");
            db.execSQL("ALTER TABLE " + ("HistoryTable_new") + " RENAME TO " + TABLE_HISTORY_USER);
            db.execSQL("DROP TABLE IF EXISTS HistoryImgTable");
            // Only databases upgraded through this step have UserLikeItTable, because onCreate
            // does not make it. getUserLikeCount and purgeLikeTable check sqlite_master before
            // touching it.
            db.execSQL("CREATE TABLE UserLikeItTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,senderCallNumber TEXT,receiverCallNumber TEXT,likeItCount INTEGER);");
            db.execSQL("CREATE TABLE FilterItemTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,itemId TEXT,title TEXT,type TEXT,jsonData TEXT,regDate TEXT,expireDate TEXT);");
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    // reports the first few user rows written without country or timezone
    private static void reportIncompleteUserWrite(UserInfo u) {
        // Only a blank country or timezone triggers a report. A blank name is listed in the
        // message but never triggers one alone. Example: a user with an empty timezone and an
        // empty name gives "empty=name timezone". Each call number is reported at most once per
        // process, and nothing more is sent after five distinct ones.
        boolean blankCountry = StringUtils.isNullOrEmpty(u.getCountryCode());
        boolean blankTimezone = StringUtils.isNullOrEmpty(u.getTimezone());
        if (!blankCountry && !blankTimezone) {
            return;
        }
        boolean blankName = StringUtils.isNullOrEmpty(u.getUserName());
        String caller = String.valueOf(u.getUserCallNumber());
        Set<String> set = sIncompleteUserReported;
        synchronized (set) {
            // The size check and the add share the lock, so two threads cannot push the set past
            // the cap or report the same caller twice.
            if (set.size() >= INCOMPLETE_USER_REPORT_MAX) {
                return;
            }
            if (!set.add(caller)) {
                return;
            }
        }
        String message = "incomplete user row write: user=" + caller + " empty=" + (blankName ? "name " : "") + (blankCountry ? "country " : "") + (blankTimezone ? "timezone" : "");
        CustomLog.e(TAG, message);
        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
    }

    /**
     * Stores the attempt count together with the marker that imgIndexAttempts checks. Passing 0
     * resets the counter after a successful build.
     */
    private static void saveImgIndexAttempts(int attempts) {
        Utils.putSharedPrefInt(PREF_INDEX_IMG_ATTEMPTS_VC, 432);
        Utils.putSharedPrefInt(PREF_INDEX_IMG_ATTEMPTS, attempts);
    }

    /**
     * The count itself is discarded; only the elapsed milliseconds are returned. The column is the
     * first name in index[2] after splitting on commas, so a multi-column index is timed on its
     * leading column.
     */
    private static long scanForIndex(SQLiteDatabase db, String[] index) {
        String column = index[2].split(",")[0].trim();
        long startMs = SystemClock.elapsedRealtime();
        DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + index[1] + " WHERE " + column + " = ?;", new String[]{""});
        return SystemClock.elapsedRealtime() - startMs;
    }

    /**
     * Tables missing from sqlite_sequence, such as UserLikeItTable on a fresh install, read as 0.
     */
    private static long seqOf(HashMap<String, Long> seqs, String table) {
        Long v = seqs.get(table);
        return v == null ? 0 : v.longValue();
    }

    /**
     * Parses a line like mb=12,user=340 into the Crashlytics keys db_mb=12 and db_user=340. A pair
     * with no name before '=' or with a non-numeric value is skipped, and a null or empty line
     * does nothing.
     */
    private static void setDbStatsKeys(String line) {
        if (line != null && !line.isEmpty()) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            for (String pair : line.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        crashlytics.setCustomKey("db_" + pair.substring(0, eq), Long.parseLong(pair.substring(eq + 1)));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking builds the helper once, and later calls with any Context are ignored.
     * The database file is ArgoConstants.USER_DB_NAME under the app's files directory. A
     * constructor failure is printed and leaves the instance null, so getInstance keeps returning
     * null.
     */
    public static void setInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    try {
                        String path = context.getFilesDir().getAbsolutePath() + File.separator + ArgoConstants.USER_DB_NAME;
                        CustomLog.d(TAG, "저장 위치 : " + path);
                        mInstance = new DBHelper(context, path, null, 8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts by call number: inserts when UserTable has no row, otherwise overwrites the stored
     * fields. A null or empty call number counts as absent, so it goes to insertUser.
     */
    public void checkInsertUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        CustomLog.d(TAG, "checkInsertUser " + userInfo.getUserCallNumber() + " " + userInfo.getUserName());
        if (isInserted(TABLE_USER, userInfo.getUserCallNumber()) == NO_DATA) {
            insertUser(userInfo);
        } else {
            updateUser(userInfo.getUserCallNumber(), userInfo);
        }
    }

    /**
     * Removes one peer from every per-user table. Each delete runs in its own transaction, so a
     * failure in one leaves the others done. The final step also invalidates the profile image
     * cache entry.
     */
    public void deleteAll(String userCallNumber) {
        deleteChatArchive(userCallNumber);
        deleteFriendUser(userCallNumber);
        deleteHistoryUser(userCallNumber);
        deleteLastChat(userCallNumber);
        deleteUser(userCallNumber);
        deleteUserProfileImg(userCallNumber);
    }

    /**
     * Clears match history only. The matched users' UserTable and image rows stay.
     */
    public void deleteAllHistoryUser() {
        CustomLog.d(TAG, "deleteAllHistoryUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_HISTORY_USER, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Removes both chat messages and direct-call records, the two sources that
     * loadChatArchiveLimited merges.
     */
    public void deleteChatArchive(String userCallNumber) {
        CustomLog.d(TAG, "deleteChatArchive");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_CHAT_HISTORY, "userCallNumber=?", new String[]{userCallNumber});
            db.delete(TABLE_DIRECT_CALL_HISTORY, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Matches by call number and exact time string, so every row that shares that timestamp for
     * the peer is deleted together.
     */
    public void deleteChatItem(String userCallNumber, String time) {
        CustomLog.d(TAG, "deleteChatArchive");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_CHAT_HISTORY, "userCallNumber=? AND time=?", new String[]{userCallNumber, time});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Same matching rule as deleteChatItem, applied to DirectCallHistory.
     */
    public void deleteDirectCallItem(String userCallNumber, String time) {
        CustomLog.d(TAG, "deleteChatArchive");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_DIRECT_CALL_HISTORY, "userCallNumber=? AND time=?", new String[]{userCallNumber, time});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Removes the friend link only. The user's UserTable and image rows stay available to other
     * lists.
     */
    public void deleteFriendUser(String userCallNumber) {
        CustomLog.d(TAG, "deleteFriendUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_FRIEND_USER, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Deletes every match of this user, unlike the two-argument overload further down.
     */
    public void deleteHistoryUser(String userCallNumber) {
        CustomLog.d(TAG, "deleteHistoryUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_HISTORY_USER, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    public void deleteLastChat(String userCallNumber) {
        CustomLog.d(TAG, "deleteLastChat");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_LAST_CHAT_HISTORY, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    public void deleteUser(String userCallNumber) {
        CustomLog.d(TAG, "deleteUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_USER, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * The cache is invalidated after the transaction ends even if the delete failed, so the next
     * read goes back to the database.
     */
    public void deleteUserProfileImg(String userCallNumber) {
        CustomLog.d(TAG, "deleteUserProfileImg");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_PROFILE_IMG, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
        ProfileImageCache.invalidate(userCallNumber);
    }

    /**
     * Empties every listed table in one transaction but keeps the schema; UserLikeItTable is not
     * in the list. Afterwards the sync-date memo and the image cache are cleared, so later
     * insertSyncDate calls write again and no stale images are served.
     */
    public void dropAllTable() {
        CustomLog.d(TAG, "dropAllTable");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_USER, null, null);
            db.delete(TABLE_PROFILE_IMG, null, null);
            db.delete(TABLE_FRIEND_USER, null, null);
            db.delete(TABLE_HISTORY_USER, null, null);
            db.delete("SyncDate", null, null);
            db.delete(TABLE_CHAT_HISTORY, null, null);
            db.delete(TABLE_LAST_CHAT_HISTORY, null, null);
            db.delete(TABLE_DIRECT_CALL_HISTORY, null, null);
            db.delete(TABLE_BE_CUTOUT, null, null);
            db.delete(TABLE_FILTER_ITEM, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
        synchronized (this.mLastSyncDate) {
            this.mLastSyncDate.clear();
        }
        ProfileImageCache.invalidateAll();
    }

    // creates missing indexes; one whose warm check scan is too slow is deferred
    public void ensureIndexes() {
        // The timing values start at -1 so the report shows which steps never ran for the image
        // index.
        int imgAttempt = 0;
        long totalMs = 0;
        long scanMs = -1;
        long middleMs = -1;
        long imgMs = -1;
        String state;
        try {
            boolean gaveUp = false;
            boolean deferred = false;
            int created = 0;
            SQLiteDatabase db = getWritableDatabase();
            HashSet<String> indexed = new HashSet<>();
            // Existing index names are read once up front. An index already present is skipped
            // without any timing scan.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index';", null);
            try {
                while (cursor.moveToNext()) {
                    indexed.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String[] index : INDEXES) {
                if (indexed.contains(index[0])) {
                    continue;
                }
                boolean isImgIndex = INDEX_IMG.equals(index[0]);
                // The attempt is saved before the scans and the CREATE, so a run killed mid-build
                // still counts. After INDEX_IMG_MAX_ATTEMPTS such attempts the index is given up.
                // Example: a stored count of 2 gives attempt 3; if that build never resets the
                // counter, the next call sees 3 and gives up.
                if (isImgIndex) {
                    int attemptCount = imgIndexAttempts();
                    if (attemptCount >= INDEX_IMG_MAX_ATTEMPTS) {
                        gaveUp = true;
                        continue;
                    }
                    imgAttempt = attemptCount + 1;
                    saveImgIndexAttempts(imgAttempt);
                }
                // The same lookup runs twice, and only the second timing decides whether to build
                // now. Example: scans of 1800 ms then 900 ms create the index, while 2500 ms then
                // 1400 ms defer it.
                long scanCost = scanForIndex(db, index);
                long checkCost = scanForIndex(db, index);
                if (isImgIndex) {
                    scanMs = scanCost;
                    middleMs = checkCost;
                }
                if (checkCost > INDEX_WARM_CHECK_MAX_MS) {
                    CustomLog.d(TAG, "db index deferred: " + index[0] + " scan=" + scanCost + "ms" + " check=" + checkCost + "ms");
                    deferred = true;
                } else {
                    long startMs = SystemClock.elapsedRealtime();
                    db.execSQL(createIndexSql(index));
                    long create = SystemClock.elapsedRealtime() - startMs;
                    totalMs += create;
                    created++;
                    // A successful image-index build resets the attempt counter to 0.
                    if (isImgIndex) {
                        saveImgIndexAttempts(0);
                        imgMs = create;
                    }
                    CustomLog.d(TAG, "db index created: " + index[0] + " scan=" + scanCost + "ms" + " check=" + checkCost + "ms" + " create=" + create + "ms");
                }
            }

            // gave-up outranks deferred, which outranks made or exists. made means at least one
            // index was created in this call.
            if (gaveUp) {
                state = "gave-up";
            } else if (deferred) {
                state = "deferred";
            } else {
                state = created > 0 ? "made" : "exists";
            }
        } catch (SQLException e) {
            CustomLog.e(TAG, "db index failed: " + e);
            state = "fail";
        }
        String report = "state=" + state + " totalMs=" + totalMs + " imgScanMs=" + scanMs + " imgCheckMs=" + middleMs + " imgMs=" + imgMs + " imgAttempt=" + imgAttempt;
        CustomLog.d(TAG, "db index: " + report);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("db_index", state);
        crashlytics.setCustomKey("db_index_ms", totalMs);
        crashlytics.setCustomKey("db_index_scan_ms", scanMs);
        // Anomaly when the state is gave-up, deferred or fail, or when the image index took 1000
        // ms or more either to build or for its first scan.
        boolean anomaly = (!"made".equals(state) && !"exists".equals(state)) || imgMs >= INDEX_SLOW_MS || scanMs >= INDEX_SLOW_MS;
        // The memo holds the last reported state behind the fixed 432 prefix. The same anomaly
        // state is recorded only once, while a change to a different anomaly state reports again.
        String memoKey = "432:" + state;
        if (anomaly && !memoKey.equals(Utils.getSharedPrefString(PREF_INDEX_REPORTED, null))) {
            Utils.putSharedPrefString(PREF_INDEX_REPORTED, memoKey);
            crashlytics.recordException(new IllegalStateException("db index: " + report + " " + Utils.getSharedPrefString(PREF_DB_STATS, "")));
        }
    }

    /**
     * Friend rows only, keyed by call number and without user details. A later duplicate row for
     * the same call number replaces an earlier one.
     */
    public HashMap<String, FriendItem> getAllFriendUser() {
        Cursor friendCursor = getReadableDatabase().rawQuery("SELECT * FROM FriendTable;", null);
        HashMap<String, FriendItem> friendUsers = new HashMap<>();
        try {
            while (friendCursor.moveToNext()) {
                int userCallNumberIdx = friendCursor.getColumnIndex("userCallNumber");
                int friendStatusCodeIdx = friendCursor.getColumnIndex("friendStatusCode");
                int alarmIdx = friendCursor.getColumnIndex("alarm");
                int relationStatusIdx = friendCursor.getColumnIndex("relationStatus");
                int modDateGMTIdx = friendCursor.getColumnIndex("modDateGMT");
                String friendUserCallNumber = friendCursor.getString(userCallNumberIdx);
                String friendStatusCode = friendCursor.getString(friendStatusCodeIdx);
                String alarm = friendCursor.getString(alarmIdx);
                int relationStatus = friendCursor.getInt(relationStatusIdx);
                String modDateGMT = friendCursor.getString(modDateGMTIdx);
                FriendItem friendItem = new FriendItem();
                friendItem.setFriendUserCallNumber(friendUserCallNumber);
                friendItem.setFriendStatusCode(friendStatusCode);
                friendItem.setRelationStatus(relationStatus);
                friendItem.setAlarm(alarm);
                friendItem.setModDateGMT(modDateGMT);
                friendUsers.put(friendUserCallNumber, friendItem);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            friendCursor.close();
        }
        return friendUsers;
    }

    /**
     * Profile images of users in match history, taken through a join. A user matched several times
     * produces several joined rows but only one map entry.
     */
    public HashMap<String, byte[]> getAllHistoryProfileImg() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT HistoryTable.userCallNumber AS userCallNumber, UserImgTable.profileImg AS profileImg  FROM HistoryTable JOIN UserImgTable ON HistoryTable.userCallNumber = UserImgTable.userCallNumber", null);
        HashMap<String, byte[]> result = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                int userCallNumberIdx = cursor.getColumnIndex("userCallNumber");
                int profileImgIdx = cursor.getColumnIndex("profileImg");
                if (!(userCallNumberIdx == -1 || profileImgIdx == -1)) {
                    result.put(cursor.getString(userCallNumberIdx), cursor.getBlob(profileImgIdx));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Newest matches first. Each history row becomes one item, so a user matched twice appears
     * twice, and history rows without a UserTable row are dropped by the join.
     */
    public ArrayList<HistoryItem> getAllHistoryUserList() {
        ArrayList<HistoryItem> historyItems = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT UserTable.userCallNumber AS userCallNumber, UserTable.userName AS userName, UserTable.birthYear AS birthYear, UserTable.genderCode AS genderCode, UserTable.countryCode countryCode, UserTable.languageCode languageCode, UserTable.likeItCount AS likeItCount, UserTable.timezone AS timezone, UserTable.appType AS appType, UserTable.userStatus AS userStatus, UserTable.userStatusModDateGMT AS userStatusModDateGMT, UserTable.accountPauseStopDateGMT AS accountPauseStopDateGMT, UserTable.modDateGMT AS modDateGMT, HistoryTable.matchingTime AS matchingTime  FROM UserTable JOIN HistoryTable ON UserTable.userCallNumber = HistoryTable.userCallNumber order by matchingTime desc;", null);
        try {
            while (c.moveToNext()) {
                UserInfo userInfo = getUserInfoByCursor(c);
                historyItems.add(new HistoryItem(userInfo, c.getString(c.getColumnIndex("matchingTime"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return historyItems;
    }

    /**
     * Friends joined with their user rows, keyed by call number; friends without a UserTable row
     * are left out. The user's modDateGMT is selected as userModDateGMT, so getUserInfoByCursor
     * finds no modDateGMT column and leaves it empty, while the friend's date goes to the item.
     */
    public HashMap<String, FriendItem> getAllJoinedFriendUser() {
        Cursor c = getReadableDatabase().rawQuery("SELECT UserTable.userCallNumber AS userCallNumber, UserTable.userName AS userName, UserTable.birthYear AS birthYear, UserTable.genderCode AS genderCode, UserTable.countryCode countryCode, UserTable.languageCode languageCode, UserTable.likeItCount AS likeItCount, UserTable.timezone AS timezone, UserTable.appType AS appType, UserTable.userStatus AS userStatus, UserTable.userStatusModDateGMT AS userStatusModDateGMT, UserTable.accountPauseStopDateGMT AS accountPauseStopDateGMT, UserTable.modDateGMT AS userModDateGMT, UserTable.needThumbImg AS needThumbImg, UserTable.needProfileImg AS needProfileImg, FriendTable.friendStatusCode AS friendStatusCode, FriendTable.alarm AS alarm, FriendTable.relationStatus AS relationStatus, FriendTable.modDateGMT AS friendModDateGMT FROM UserTable JOIN FriendTable ON UserTable.userCallNumber = FriendTable.userCallNumber", null);
        HashMap<String, FriendItem> friendUsers = new HashMap<>();
        CustomLog.d(TAG, "c : " + c.toString());
        try {
            while (c.moveToNext()) {
                UserInfo userInfo = getUserInfoByCursor(c);
                int friendStatusCodeIdx = c.getColumnIndex("friendStatusCode");
                int alarmIdx = c.getColumnIndex("alarm");
                int relationStatusIdx = c.getColumnIndex("relationStatus");
                int modDateGMTIdx = c.getColumnIndex("friendModDateGMT");
                String friendStatusCode = c.getString(friendStatusCodeIdx);
                String alarm = c.getString(alarmIdx);
                int relationStatus = c.getInt(relationStatusIdx);
                String modDateGMT = c.getString(modDateGMTIdx);
                FriendItem friendItem = new FriendItem();
                friendItem.setFriendUserCallNumber(userInfo.getUserCallNumber());
                friendItem.setFriendStatusCode(friendStatusCode);
                friendItem.setRelationStatus(relationStatus);
                friendItem.setAlarm(alarm);
                friendItem.setModDateGMT(modDateGMT);
                friendItem.setFriendUser(userInfo);
                friendUsers.put(userInfo.getUserCallNumber(), friendItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return friendUsers;
    }

    /**
     * Returns what SyncDate holds. Only categories missing from mLastSyncDate are copied into it,
     * so dates this process already wrote take precedence over stored ones.
     */
    public HashMap<String, String> getAllSyncDate() {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM SyncDate;", null);
        HashMap<String, String> syncDate = new HashMap<>();
        try {
            while (c.moveToNext()) {
                int categoryIdx = c.getColumnIndex("tableName");
                int dateIdx = c.getColumnIndex("updateDate");
                syncDate.put(c.getString(categoryIdx), c.getString(dateIdx));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        synchronized (this.mLastSyncDate) {
            for (Map.Entry<String, String> entry : syncDate.entrySet()) {
                if (!this.mLastSyncDate.containsKey(entry.getKey())) {
                    this.mLastSyncDate.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return syncDate;
    }

    /**
     * Thumbnails of users who have a last-chat row.
     */
    public HashMap<String, byte[]> getChatRoomThumbImgs() {
        return getThumbImgsIn(TABLE_LAST_CHAT_HISTORY);
    }

    /**
     * Item id and title of every filter item of the given type, in the order SQLite returns them.
     */
    public ArrayList<FilterItemElement> getFilterItemElementList(String type) {
        CustomLog.d(TAG, "getFilterItem");
        ArrayList<FilterItemElement> item = new ArrayList<>();
        Cursor c = getWritableDatabase().rawQuery("SELECT itemId,title FROM FilterItemTable WHERE type = ?;", new String[]{type});
        try {
            while (c.moveToNext()) {
                int itemIdIdx = c.getColumnIndex("itemId");
                int titleIdx = c.getColumnIndex("title");
                String itemId = c.getString(itemIdIdx);
                String title = c.getString(titleIdx);
                item.add(new FilterItemElement(itemId, title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return item;
    }

    /**
     * relationStatus of the friend row, or NO_DATA when there is none. With several rows, the last
     * one read wins.
     */
    public int getFriendRelation(String userCallNumber) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT relationStatus FROM FriendTable WHERE userCallNumber = ?;", new String[]{userCallNumber});
        int relationStatus = NO_DATA;
        try {
            while (cursor.moveToNext()) {
                relationStatus = cursor.getInt(cursor.getColumnIndex("relationStatus"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return relationStatus;
    }

    public HashMap<String, byte[]> getFriendThumbImgs() {
        return getThumbImgsIn(TABLE_FRIEND_USER);
    }

    /**
     * Friend row without user details. Null when the call number is not a friend, and the last row
     * read when several exist.
     */
    public FriendItem getFriendUser(String userCallNumber) {
        Cursor friendCursor = getReadableDatabase().rawQuery("SELECT * FROM FriendTable WHERE userCallNumber = ?;", new String[]{userCallNumber});
        FriendItem friendItem = null;
        try {
            while (friendCursor.moveToNext()) {
                int friendStatusCodeIdx = friendCursor.getColumnIndex("friendStatusCode");
                int alarmIdx = friendCursor.getColumnIndex("alarm");
                int relationStatusIdx = friendCursor.getColumnIndex("relationStatus");
                int modDateGMTIdx = friendCursor.getColumnIndex("modDateGMT");
                String friendStatusCode = friendCursor.getString(friendStatusCodeIdx);
                String alarm = friendCursor.getString(alarmIdx);
                int relationStatus = friendCursor.getInt(relationStatusIdx);
                String modDateGMT = friendCursor.getString(modDateGMTIdx);
                friendItem = new FriendItem();
                friendItem.setFriendUserCallNumber(userCallNumber);
                friendItem.setFriendStatusCode(friendStatusCode);
                friendItem.setRelationStatus(relationStatus);
                friendItem.setAlarm(alarm);
                friendItem.setModDateGMT(modDateGMT);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            friendCursor.close();
        }
        return friendItem;
    }

    /**
     * The query selects no userCallNumber, so the UserInfo built by getUserInfoByCursor has an
     * empty call number and the item takes it from the argument. Null unless the user is both a
     * friend and in UserTable.
     */
    public FriendItem getJoinedFriendUser(String userCallNumber) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT UserTable.userName AS userName, UserTable.birthYear AS birthYear, UserTable.genderCode AS genderCode, UserTable.countryCode countryCode, UserTable.languageCode languageCode, UserTable.likeItCount AS likeItCount, UserTable.timezone AS timezone, UserTable.appType AS appType, UserTable.userStatus AS userStatus, UserTable.userStatusModDateGMT AS userStatusModDateGMT, UserTable.accountPauseStopDateGMT AS accountPauseStopDateGMT, UserTable.modDateGMT AS userModDateGMT, UserTable.needThumbImg AS needThumbImg, UserTable.needProfileImg AS needProfileImg, FriendTable.friendStatusCode AS friendStatusCode, FriendTable.alarm AS alarm, FriendTable.relationStatus AS relationStatus, FriendTable.modDateGMT AS friendModDateGMT FROM UserTable JOIN FriendTable ON UserTable.userCallNumber = FriendTable.userCallNumber WHERE UserTable.userCallNumber = ?;", new String[]{userCallNumber});
        FriendItem friendItem = null;
        try {
            CustomLog.d(TAG, "c : " + cursor.toString());
            while (cursor.moveToNext()) {
                UserInfo userInfo = getUserInfoByCursor(cursor);
                int friendStatusCodeIdx = cursor.getColumnIndex("friendStatusCode");
                int alarmIdx = cursor.getColumnIndex("alarm");
                int relationStatusIdx = cursor.getColumnIndex("relationStatus");
                int modDateGMTIdx = cursor.getColumnIndex("friendModDateGMT");
                String friendStatusCode = cursor.getString(friendStatusCodeIdx);
                String alarm = cursor.getString(alarmIdx);
                int relationStatus = cursor.getInt(relationStatusIdx);
                String modDateGMT = cursor.getString(modDateGMTIdx);
                friendItem = new FriendItem();
                friendItem.setFriendUserCallNumber(userCallNumber);
                friendItem.setFriendStatusCode(friendStatusCode);
                friendItem.setRelationStatus(relationStatus);
                friendItem.setAlarm(alarm);
                friendItem.setModDateGMT(modDateGMT);
                friendItem.setFriendUser(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return friendItem;
    }

    /**
     * Joined history entry for one user, or null. With several matches the last row read is kept,
     * and the query sets no order.
     */
    public HistoryItem getJoinedHistoryUser(String userCallNumber) {
        Cursor c = getReadableDatabase().rawQuery("SELECT UserTable.userCallNumber AS userCallNumber, UserTable.userName AS userName, UserTable.birthYear AS birthYear, UserTable.genderCode AS genderCode, UserTable.countryCode countryCode, UserTable.languageCode languageCode, UserTable.likeItCount AS likeItCount, UserTable.timezone AS timezone, UserTable.appType AS appType, UserTable.userStatus AS userStatus, UserTable.userStatusModDateGMT AS userStatusModDateGMT, UserTable.accountPauseStopDateGMT AS accountPauseStopDateGMT, UserTable.modDateGMT AS modDateGMT, HistoryTable.matchingTime AS matchingTime  FROM UserTable JOIN HistoryTable ON UserTable.userCallNumber = HistoryTable.userCallNumber WHERE UserTable.userCallNumber = ?;", new String[]{userCallNumber});
        HistoryItem historyItem = null;
        try {
            while (c.moveToNext()) {
                UserInfo userInfo = getUserInfoByCursor(c);
                historyItem = new HistoryItem(userInfo, c.getString(c.getColumnIndex("matchingTime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return historyItem;
    }

    /**
     * Last message per peer, keyed by call number. isRecved 1 maps to true and any other value to
     * false.
     */
    public HashMap<String, ChatContent> getLastChatList() {
        CustomLog.d(TAG, "getLastChatList");
        HashMap<String, ChatContent> lastChatMap = new HashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM LastChatHistory", null);
        try {
            while (c.moveToNext()) {
                int userCallNumberIdx = c.getColumnIndex("userCallNumber");
                int isRecevedIdx = c.getColumnIndex("isRecved");
                int msgIdx = c.getColumnIndex("message");
                int typeIdx = c.getColumnIndex("type");
                int timeIdx = c.getColumnIndex("time");
                String userCallNumber = c.getString(userCallNumberIdx);
                boolean isRecved = c.getInt(isRecevedIdx) == 1;
                String message = c.getString(msgIdx);
                int type = c.getInt(typeIdx);
                String time = c.getString(timeIdx);
                ChatContent chatContent = new ChatContent();
                chatContent.setRecved(isRecved);
                chatContent.setMsg(message);
                chatContent.setType(type);
                chatContent.setTime(time);
                lastChatMap.put(userCallNumber, chatContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return lastChatMap;
    }

    /**
     * Stored updateDate of one category, or null when there is none. Unlike getAllSyncDate, it
     * leaves mLastSyncDate untouched.
     */
    public String getSyncDate(String category) {
        Cursor c = getReadableDatabase().rawQuery("SELECT updateDate FROM SyncDate WHERE tableName = ?;", new String[]{category});
        String syncDate = null;
        try {
            while (c.moveToNext()) {
                syncDate = c.getString(c.getColumnIndex("updateDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return syncDate;
    }

    /**
     * Null for a null call number or when no UserTable row exists.
     */
    public UserInfo getUser(String userCallNumber) {
        UserInfo loadedUser = null;
        if (userCallNumber == null) {
            return null;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM UserTable WHERE userCallNumber = ?;", new String[]{userCallNumber});
        try {
            while (c.moveToNext()) {
                loadedUser = getUserInfoByCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return loadedUser;
    }

    /**
     * Call numbers whose row lacks a country or a timezone (null and empty count alike), or whose
     * status is non-blank and not USE.
     */
    public Set<String> getUserCallNumbersToRepair() {
        Set<String> callNumbers = new HashSet<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT userCallNumber FROM UserTable WHERE countryCode IS NULL OR countryCode = '' OR timezone IS NULL OR timezone = '' OR (userStatus IS NOT NULL AND userStatus != '' AND userStatus != ?);", new String[]{"USE"});
        try {
            while (c.moveToNext()) {
                callNumbers.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return callNumbers;
    }

    /**
     * Full-size image bytes, or null for a null call number or a missing row.
     */
    public byte[] getUserProfileImg(String userCallNumber) {
        byte[] profileImage = null;
        if (userCallNumber == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT profileImg FROM UserImgTable WHERE userCallNumber = ?;", new String[]{userCallNumber});
        try {
            while (cursor.moveToNext()) {
                profileImage = cursor.getBlob(cursor.getColumnIndex("profileImg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return profileImage;
    }

    // Every stored thumbnail by call number (users without one are left out).
    public HashMap<String, byte[]> getAllUserThumbImg() {
        // Columns are read by position, 0 for the call number and 1 for the thumbnail, following
        // the SELECT list.
        HashMap<String, byte[]> thumbs = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT userCallNumber, thumbImg FROM UserImgTable;", null);
        try {
            while (cursor.moveToNext()) {
                byte[] thumb = cursor.getBlob(1);
                if (thumb != null) {
                    thumbs.put(cursor.getString(0), thumb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return thumbs;
    }

    // Likes the sender has given the receiver; null when UserLikeItTable is gone or has no row for the pair.
    public LikeItModel getUserLikeCount(String senderCallNumber, String receiverCallNumber) {
        // The schema check comes first because onCreate never makes this table. Only the first
        // matching row is read.
        SQLiteDatabase db = getReadableDatabase();
        if (senderCallNumber == null || receiverCallNumber == null || !existsInSchema(db, "table", TABLE_USER_LIKE_IT)) {
            return null;
        }
        Cursor cursor = db.rawQuery("SELECT likeItCount FROM UserLikeItTable WHERE senderCallNumber = ? AND receiverCallNumber = ?;",
                new String[]{senderCallNumber, receiverCallNumber});
        try {
            if (cursor.moveToFirst()) {
                return new LikeItModel(senderCallNumber, receiverCallNumber, cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Thumbnail bytes, or null for a null call number or a missing row.
     */
    public byte[] getUserThumbImg(String userCallNumber) {
        byte[] thumbImage = null;
        if (userCallNumber == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT thumbImg FROM UserImgTable WHERE userCallNumber = ?;", new String[]{userCallNumber});
        try {
            while (cursor.moveToNext()) {
                thumbImage = cursor.getBlob(cursor.getColumnIndex("thumbImg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return thumbImage;
    }

    /**
     * Adds every call number in one transaction with no duplicate check. An SQLException still
     * marks the transaction successful, so rows inserted before it are kept.
     */
    public void insertBeCutout(ArrayList<String> userCallNumbers) {
        CustomLog.d(TAG, "insertBeCutout");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            for (int i = 0; i < userCallNumbers.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("userCallNumber", userCallNumbers.get(i));
                db.insert(TABLE_BE_CUTOUT, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            db.setTransactionSuccessful();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Stores a call record without connectTime. loadChatArchiveLimited reads connectTime as the
     * message, so these rows load with no message text. cmdType goes into the TEXT column command.
     */
    public void insertDirectCallHistory(String otherCallNumber, String roomId, int cmdType, String time, boolean isReceiver) {
        CustomLog.d(TAG, "insertDirectCallHistory, " + otherCallNumber + " , " + cmdType + " , " + time + " , " + isReceiver);
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("userCallNumber", otherCallNumber);
            values.put("command", Integer.valueOf(cmdType));
            values.put("time", time);
            values.put("isReciever", Integer.valueOf(isReceiver ? 1 : 0));
            values.put("roomId", roomId);
            beginTransactionSafety(db);
            db.insert(TABLE_DIRECT_CALL_HISTORY, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Plain insert with no duplicate check. isInsertedFilterItem and updateFilterItemElement deal
     * with items that already exist.
     */
    public void insertFilterItemElement(FilterItemElement elem, String type) {
        CustomLog.d(TAG, "insertFilterItem");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("itemId", elem.getItemId());
            values.put("title", elem.getTitle());
            values.put("type", type);
            db.insert(TABLE_FILTER_ITEM, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            db.setTransactionSuccessful();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * A null alarm is set to the string "true" on the passed object itself before the insert. No
     * duplicate check is made.
     */
    public void insertFriend(FriendItem friend) {
        CustomLog.d(TAG, "insertFriend");
        SQLiteDatabase db = getWritableDatabase();
        if (friend.getAlarm() == null) {
            friend.setAlarm("true");
        }
        try {
            ContentValues values = new ContentValues();
            values.put("userCallNumber", friend.getFriendUserCallNumber());
            values.put("friendStatusCode", friend.getFriendStatusCode());
            values.put("alarm", friend.getAlarm());
            values.put("relationStatus", Integer.valueOf(friend.getRelationStatus()));
            values.put("modDateGMT", friend.getModDateGMT());
            beginTransactionSafety(db);
            db.insert(TABLE_FRIEND_USER, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Records only the call number and the match time. User details must be in UserTable for the
     * joined history queries to show this entry.
     */
    public void insertHistoryUser(UserInfo userInfo, String matchingTime) {
        CustomLog.d(TAG, "insertHistoryUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("userCallNumber", userInfo.getUserCallNumber());
            values.put("matchingTime", matchingTime);
            beginTransactionSafety(db);
            db.insert(TABLE_HISTORY_USER, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            CustomLog.d(TAG, "DB : " + e.toString());
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Inserts without checking for an existing row, whereas updateLastChat replaces the row
     * matched by call number.
     */
    public void insertLastChat(String userCallNumber, ChatContent chatContent) {
        CustomLog.d(TAG, "updateLastChat");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("userCallNumber", userCallNumber);
            values.put("isRecved", Integer.valueOf(chatContent.isRecved() ? 1 : 0));
            values.put("message", chatContent.getMsg());
            values.put("type", Integer.valueOf(chatContent.getType()));
            values.put("time", chatContent.getTime());
            db.insert(TABLE_LAST_CHAT_HISTORY, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            db.setTransactionSuccessful();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Builds a thumbnail from the full image with Utils and stores both through the three-argument
     * overload. A failure to decode or encode is printed, and then nothing is stored.
     */
    public void insertProfileImg(String userCallNumber, byte[] data) {
        CustomLog.d(TAG, "insertProfileImg(profile)");
        try {
            insertProfileImg(userCallNumber, Utils.bitmapToByteArray(Utils.createThumbnail(data)), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current date for one category, taken from its matching static SYNC_ field.
     * CUSTOM_OPTION, REMAIN_TOKEN and SYNC_DATE have no branch, so they get no updateDate, which
     * counts as null below.
     */
    public void insertSyncDate(String tableCategory) {
        CustomLog.d(TAG, "insertSyncDate");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tableName", tableCategory);
        if (tableCategory.equals(SYNC_CATEGORY.FRIEND.name())) {
            values.put("updateDate", SYNC_FRIEND_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.BE_CUTOUT.name())) {
            values.put("updateDate", SYNC_BE_CUTOUT_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.SERVER.name())) {
            values.put("updateDate", SYNC_SERVER_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.COUNTRY_FILTER.name())) {
            values.put("updateDate", SYNC_COUNTRY_FILTER_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.COUNTRY_FILTER_CHARGE.name())) {
            values.put("updateDate", SYNC_COUNTRY_FILTER_CHARGE_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.TOKEN_INFO.name())) {
            values.put("updateDate", SYNC_TOKEN_INFO);
        } else if (tableCategory.equals(SYNC_CATEGORY.TOKEN_HEART_INFO.name())) {
            values.put("updateDate", SYNC_TOKEN_HEART_INFO);
        } else if (tableCategory.equals(SYNC_CATEGORY.FRIEND_INFO.name())) {
            values.put("updateDate", SYNC_FRIEND_INFO_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.MY_INFO.name())) {
            values.put("updateDate", SYNC_MY_INFO_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.DEVICE_TOKEN.name())) {
            values.put("updateDate", SYNC_DEVICE_TOKEN_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.ITEM_OVERLAY.name())) {
            values.put("updateDate", SYNC_ITEM_OVERLAY_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.ITEM_STICKER.name())) {
            values.put("updateDate", SYNC_ITEM_STICKER_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.ITEM_TIME_STICKER.name())) {
            values.put("updateDate", SYNC_ITEM_TIME_STICKER_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.ITEM_EMOTICON.name())) {
            values.put("updateDate", SYNC_ITEM_EMOTICON_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.PROHIBITED_WORDS.name())) {
            values.put("updateDate", SYNC_PROHIBITED_WORDS_DATE);
        } else if (tableCategory.equals(SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name())) {
            values.put("updateDate", SYNC_RECOMMEND_VIDEO_SETTING_DATE);
        }
        String updateDate = values.getAsString("updateDate");
        // skip the write when the stored date is unchanged
        synchronized (this.mLastSyncDate) {
            if (this.mLastSyncDate.containsKey(tableCategory)) {
                String lastDate = this.mLastSyncDate.get(tableCategory);
                // Null matches null, so a category without a date is written only once until the
                // memo is cleared. Example: if FRIEND was last written with date D and
                // SYNC_FRIEND_DATE still holds D, nothing is written.
                if (updateDate == null ? lastDate == null : updateDate.equals(lastDate)) {
                    return;
                }
            }
        }
        // insertOrThrow raises SQLException when the insert fails. The catch turns that into an
        // update of the row with the same tableName inside the same transaction.
        try {
            beginTransactionSafety(db);
            db.insertOrThrow("SyncDate", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            db.update("SyncDate", values, "tableName=?", new String[]{tableCategory});
            db.setTransactionSuccessful();
        } finally {
            endTransactionSafety(db);
        }
        // The memo changes only after the transaction has ended, outside the database work.
        synchronized (this.mLastSyncDate) {
            this.mLastSyncDate.put(tableCategory, updateDate);
        }
    }

    /**
     * Single insert without an existence check. checkInsertUser chooses between this method and
     * updateUser.
     */
    public void insertUser(UserInfo user) {
        CustomLog.d(TAG, "insertUser " + user.getUserCallNumber() + " " + user.getUserName());
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = getValuesByUserInfo(user);
            beginTransactionSafety(db);
            db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * tableName is concatenated into the SQL, so it must be one of the table constants. A null or
     * empty call number returns NO_DATA without a query, and a query error also yields NO_DATA.
     */
    public int isInserted(String tableName, String userCallNumber) {
        if (StringUtils.isNullOrEmpty(userCallNumber)) {
            return NO_DATA;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + tableName + " WHERE userCallNumber = ? LIMIT 1;", new String[]{userCallNumber});
        try {
            if (cursor.moveToNext()) {
                return DATA_INSERTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return NO_DATA;
    }

    /**
     * Matches a chat by its exact time string and peer.
     */
    public int isInsertedChat(String time, String userCallNumber) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM ChatHistory WHERE time = ? AND userCallNumber = ? LIMIT 1;", new String[]{time, userCallNumber});
        try {
            if (cursor.moveToNext()) {
                return DATA_INSERTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return NO_DATA;
    }

    /**
     * Matches on roomId only, so a room counts as recorded whichever peer it was stored for.
     */
    public int isInsertedDirectCall(String log) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM DirectCallHistory WHERE roomId = ?;", new String[]{log});
        try {
            if (cursor.moveToNext()) {
                return DATA_INSERTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return NO_DATA;
    }

    /**
     * A filter item is identified by its type and item id together.
     */
    public int isInsertedFilterItem(String itemId, String type) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM FilterItemTable WHERE type = ? AND itemId = ? LIMIT 1;", new String[]{type, itemId});
        try {
            if (cursor.moveToNext()) {
                return DATA_INSERTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return NO_DATA;
    }

    // fetches the newest page, then returns it in ascending time order
    public ArrayList<ChatContent> loadChatArchiveLimited(int offset, int limit, String userCallNumberSender) {
        // Pagination example: offset 0 and limit 20 return the 20 newest entries across chats and
        // calls, and offset 20 returns the next 20 older; each page is then re-sorted oldest
        // first. Call rows map isReciever to isRecved, connectTime to message and command to type,
        // and UNION drops rows identical in all five columns.
        CustomLog.d(TAG, "loadAllChatArchive");
        SQLiteDatabase db = getReadableDatabase();
        // limit and offset are ints concatenated into the SQL, while the peer is bound as a
        // parameter.
        String CHAT_SQL = "SELECT userCallNumber, isRecved, message, type, time" + "  FROM (" + "SELECT userCallNumber, isRecved, message, type, time FROM ChatHistory UNION " + "SELECT userCallNumber, isReciever, connectTime, command, time FROM DirectCallHistory) WHERE userCallNumber=? ORDER BY time desc limit " + limit + " OFFSET " + offset;
        String[] args = {userCallNumberSender};
        Cursor c = db.rawQuery(CHAT_SQL, args);
        ArrayList<ChatContent> chatList = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                int userCallNumberIdx = c.getColumnIndex("userCallNumber");
                int isRecevedIdx = c.getColumnIndex("isRecved");
                int msgIdx = c.getColumnIndex("message");
                int typeIdx = c.getColumnIndex("type");
                int timeIdx = c.getColumnIndex("time");
                // Rows for another peer are skipped, a check that repeats the query's own WHERE
                // filter.
                if (userCallNumberSender.equals(c.getString(userCallNumberIdx))) {
                    boolean isRecved = c.getInt(isRecevedIdx) == 1;
                    String message = c.getString(msgIdx);
                    int type = c.getInt(typeIdx);
                    String time = c.getString(timeIdx);
                    ChatContent chatContent = new ChatContent();
                    chatContent.setRecved(isRecved);
                    chatContent.setMsg(message);
                    chatContent.setType(type);
                    chatContent.setTime(time);
                    chatList.add(chatContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        // Collections.sort is stable, so entries with equal times keep the newest-first order they
        // came in.
        Collections.sort(chatList, (content, content2) -> compareByTime(content, content2));
        return chatList;
    }

    /**
     * Write-ahead logging lets reads run while a write transaction is open. It creates a -wal
     * file, which reportDbStats counts in the database size.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.enableWriteAheadLogging();
    }

    /**
     * Creates the version 8 schema and every INDEXES entry on a fresh install. UserLikeItTable is
     * not created here, so it exists only on upgraded databases. HistoryTable holds only the call
     * number and match time.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        CustomLog.d(TAG, "db onCreate");
        db.execSQL("CREATE TABLE UserTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT,userName TEXT,birthYear TEXT,genderCode TEXT,likeItCount TEXT,countryCode TEXT,languageCode TEXT,timezone TEXT,appType TEXT,userStatus TEXT,userStatusModDateGMT TEXT,accountPauseStopDateGMT TEXT,modDateGMT TEXT,needThumbImg INTEGER,needProfileImg INTEGER);");
        db.execSQL("CREATE TABLE UserImgTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT,thumbImg BLOB,profileImg BLOB);");
        db.execSQL("CREATE TABLE FriendTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT,friendStatusCode TEXT,alarm TEXT,relationStatus INTEGER,modDateGMT TEXT);");
        db.execSQL("CREATE TABLE HistoryTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT,matchingTime TEXT);");
        db.execSQL("CREATE TABLE SyncDate (_id INTEGER PRIMARY KEY AUTOINCREMENT,tableName TEXT,updateDate TEXT);");
        db.execSQL("CREATE TABLE ChatHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,stanzaId TEXT,userCallNumber TEXT,isRecved INTEGER,message TEXT,type INTEGER,time TEXT);");
        db.execSQL("CREATE TABLE LastChatHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,stanzaId TEXT,userCallNumber TEXT,isRecved INTEGER,message TEXT,type INTEGER,time TEXT);");
        db.execSQL("CREATE TABLE DirectCallHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,stanzaId TEXT,userCallNumber TEXT,roomId TEXT,command TEXT,time TEXT,connectTime TEXT,isReciever INTEGER);");
        db.execSQL("CREATE TABLE BeCutoutTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,userCallNumber TEXT);");
        db.execSQL("CREATE TABLE FilterItemTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,itemId TEXT,title TEXT,type TEXT,jsonData TEXT,regDate TEXT,expireDate TEXT);");
        for (String[] index : INDEXES) {
            db.execSQL(createIndexSql(index));
        }
    }

    /**
     * Cases fall through, so starting at the stored version every later step runs in order.
     * Example: oldVersion 5 runs patchDatabase6, adds appType, then the version 7 columns, while
     * oldVersion 7 runs only the last step. Versions below 2 hit default and are not changed. Only
     * IllegalStateException is caught, so an SQLException leaves the method after the finally
     * block has ended the transaction unmarked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CustomLog.d(TAG, "db onUpgrade : " + oldVersion + " , " + newVersion);
        try {
            beginTransactionSafety(db);
            switch (oldVersion) {
                case 2:
                    db.execSQL("ALTER TABLE ChatHistory ADD COLUMN stanzaId TEXT DEFAULT null");
                    db.execSQL("ALTER TABLE DirectCallHistory ADD COLUMN stanzaId TEXT DEFAULT null");
                    db.execSQL("ALTER TABLE LastChatHistory ADD COLUMN stanzaId TEXT DEFAULT null");
                case 3:
                    db.execSQL("ALTER TABLE DirectCallHistory ADD COLUMN roomId TEXT DEFAULT null");
                case 4:
                    // The HistoryTable likeItCount column added here is not carried into the table
                    // that patchDatabase6 rebuilds in the next case.
                    db.execSQL("ALTER TABLE UserTable ADD COLUMN likeItCount TEXT DEFAULT 0");
                    db.execSQL("ALTER TABLE HistoryTable ADD COLUMN likeItCount TEXT DEFAULT 0");
                case 5:
                    patchDatabase6(db);
                case 6:
                    db.execSQL("ALTER TABLE UserTable ADD COLUMN appType TEXT DEFAULT 'ARGO'");
                case 7:
                    // Existing users default to needing a thumbnail but not a profile image, the
                    // same values purgePassedPeer restores.
                    db.execSQL("ALTER TABLE UserTable ADD COLUMN needThumbImg INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE UserTable ADD COLUMN needProfileImg INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE UserImgTable ADD COLUMN thumbImg BLOB");
                    break;
                default:
                    break;
            }
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    // deletes UserLikeItTable in batches and drops it once empty; runs are time-limited
    public void purgeLikeTable(PurgeGate canContinue) {
        // indexDropMs stays -1 unless this run drops the index, in which case the report falls
        // back to the value stored by an earlier run.
        long startMs = SystemClock.elapsedRealtime();
        long rows = 0;
        long maxBatchMs = 0;
        long indexDropMs = -1;
        SQLException failure = null;
        String state = "partial";
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (!existsInSchema(db, "table", TABLE_USER_LIKE_IT)) {
                state = "none";
            } else {
                // The index is dropped first, so the batch deletes no longer need to maintain it.
                if (existsInSchema(db, "index", INDEX_LIKE)) {
                    long dropMs = SystemClock.elapsedRealtime();
                    db.execSQL("DROP INDEX IF EXISTS idx_like_receiver_sender;");
                    indexDropMs = SystemClock.elapsedRealtime() - dropMs;
                    CustomLog.d(TAG, "db like purge: index dropped " + indexDropMs + "ms");
                }
                state = "partial";
                // One compiled DELETE is reused by every batch with a new bound, and it is closed
                // when the loop ends.
                SQLiteStatement delete = db.compileStatement("DELETE FROM UserLikeItTable WHERE _id < ?;");
                try {
                    while (true) {
                        long batchStart = SystemClock.elapsedRealtime();
                        int deleted = deleteLikeBatch(db, delete);
                        long batchMs = SystemClock.elapsedRealtime() - batchStart;
                        maxBatchMs = Math.max(maxBatchMs, batchMs);
                        // An empty table ends the purge by dropping it. A later call then finds no
                        // table and reports the state none.
                        if (deleted < 0) {
                            db.execSQL("DROP TABLE IF EXISTS UserLikeItTable;");
                            state = "done";
                            break;
                        }
                        rows += (long) deleted;
                        // The rest, the time limit and the gate are checked only between batches,
                        // so a run can pass LIKE_PURGE_MAX_RUN_MS by up to one batch. Stopping
                        // here leaves the state partial.
                        SystemClock.sleep(LIKE_PURGE_REST_MS);
                        if (SystemClock.elapsedRealtime() - startMs >= LIKE_PURGE_MAX_RUN_MS) {
                            break;
                        } else if (canContinue != null && !canContinue.canContinue()) {
                            break;
                        }
                    }
                } finally {
                    delete.close();
                }
            }
        } catch (SQLException e) {
            failure = e;
            CustomLog.e(TAG, "db like purge failed: " + failure);
            state = "fail";
        }
        long elapsedMs = SystemClock.elapsedRealtime() - startMs;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("db_like_purge", state);
        // A run that found no table writes no totals and sets only the state key.
        if (!"none".equals(state)) {
            // Totals add this run to the stored sums and are clamped to Integer.MAX_VALUE.
            // Example: a stored 2147480000 rows plus 5000 becomes 2147483647.
            int totalRows = (int) Math.min(2147483647, ((long) Utils.getSharedPrefInt(PREF_LIKE_PURGE_TOTAL_ROWS, 0)) + rows);
            int totalMs = (int) Math.min(2147483647, ((long) Utils.getSharedPrefInt(PREF_LIKE_PURGE_TOTAL_MS, 0)) + elapsedMs);
            int runs = Utils.getSharedPrefInt(PREF_LIKE_PURGE_RUNS, 0) + 1;
            int worstBatchMs = (int) Math.max((long) Utils.getSharedPrefInt(PREF_LIKE_PURGE_MAX_BATCH_MS, 0), maxBatchMs);
            // Keeps this run's index drop time when one happened, otherwise the earlier stored
            // value, defaulting to -1 when none was ever recorded.
            int indexMsBook = indexDropMs >= 0 ? (int) indexDropMs : Utils.getSharedPrefInt(PREF_LIKE_PURGE_INDEX_MS, -1);
            Utils.putSharedPrefInt(PREF_LIKE_PURGE_TOTAL_ROWS, totalRows);
            Utils.putSharedPrefInt(PREF_LIKE_PURGE_TOTAL_MS, totalMs);
            Utils.putSharedPrefInt(PREF_LIKE_PURGE_RUNS, runs);
            Utils.putSharedPrefInt(PREF_LIKE_PURGE_MAX_BATCH_MS, worstBatchMs);
            Utils.putSharedPrefInt(PREF_LIKE_PURGE_INDEX_MS, indexMsBook);
            String report = "state=" + state + " rows=" + rows + " ms=" + elapsedMs + " maxBatchMs=" + maxBatchMs + " totalRows=" + totalRows + " totalMs=" + totalMs + " runs=" + runs + " worstBatchMs=" + worstBatchMs + " indexDropMs=" + indexMsBook;
            CustomLog.d(TAG, "db like purge: " + report);
            crashlytics.setCustomKey("db_like_purge_rows", rows);
            crashlytics.setCustomKey("db_like_purge_ms", elapsedMs);
            crashlytics.setCustomKey("db_like_purge_max_batch_ms", maxBatchMs);
            String stats = Utils.getSharedPrefString(PREF_DB_STATS, "");
            if ("done".equals(state)) {
                // A finished purge is reported only when it was large or slow: at least 100000
                // total rows, more than one run, or a batch or index drop of 1000 ms or more.
                if (totalRows >= LIKE_PURGE_REPORT_MIN_ROWS || runs > 1 || worstBatchMs >= INDEX_SLOW_MS || indexMsBook >= INDEX_SLOW_MS) {
                    crashlytics.recordException(new IllegalStateException("db like purge: " + report + " " + stats));
                }
            } else if (failure != null && Utils.getSharedPrefInt(PREF_LIKE_PURGE_FAIL_VC, 0) != 432) {
                Utils.putSharedPrefInt(PREF_LIKE_PURGE_FAIL_VC, 432);
                crashlytics.recordException(new IllegalStateException("db like purge: " + report + " " + stats, failure));
            }
        }
    }

    // drops the stored images of a peer no longer referenced by history, friends or last chats
    public void purgePassedPeer(String userCallNumber) {
        // Skips, in this order: empty ids, the case where its own number is unknown or equals the
        // peer, ids beginning with Y or y, and current or just-previous match peers.
        String myCallNumber = ArgoConstants.MY_CALL_NUMBER;
        if (StringUtils.isNullOrEmpty(userCallNumber)) {
            return;
        }
        if (StringUtils.isNullOrEmpty(myCallNumber) || userCallNumber.equals(myCallNumber)) {
            return;
        }
        char type = userCallNumber.charAt(0);
        if (type == 'Y' || type == 'y') {
            return;
        }
        if (isRecentMatchPeer(userCallNumber)) {
            CustomLog.d(TAG, "purgePassedPeer skipped - recent peer : " + userCallNumber);
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        int imgDeleted = 0;
        boolean ok = false;
        long refPeer;
        try {
            // This check runs before any transaction starts. An early return therefore leaves ok
            // false, and the finally block ends nothing.
            if (!indexesReady(db)) {
                CustomLog.d(TAG, "purgePassedPeer skipped - no index : " + userCallNumber);
                return;
            }
            beginTransactionSafety(db);
            ok = true;
            // Counts how many of the three tables reference the peer, from 0 to 3. Any non-zero
            // result keeps the images.
            refPeer = DatabaseUtils.longForQuery(db, "SELECT EXISTS(SELECT 1 FROM HistoryTable WHERE userCallNumber = ?) + EXISTS(SELECT 1 FROM FriendTable WHERE userCallNumber = ?) + EXISTS(SELECT 1 FROM LastChatHistory WHERE userCallNumber = ?);", new String[]{userCallNumber, userCallNumber, userCallNumber});
            if (refPeer == 0) {
                imgDeleted = db.delete("UserImgTable", "userCallNumber = ?", new String[]{userCallNumber});
                // Resetting the flags makes the UserTable row ask for a thumbnail again but not a
                // full image.
                if (imgDeleted > 0) {
                    ContentValues need = new ContentValues();
                    need.put("needThumbImg", 1);
                    need.put("needProfileImg", 0);
                    db.update("UserTable", need, "userCallNumber = ?", new String[]{userCallNumber});
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            CustomLog.e(TAG, "purgePassedPeer failed: " + e);
            return;
        } finally {
            if (ok) {
                endTransactionSafety(db);
            }
        }
        CustomLog.d(TAG, "purgePassedPeer : " + userCallNumber + " refs=" + refPeer + " img=" + imgDeleted);
        // The cache and the counter change only when image rows were actually deleted.
        if (imgDeleted > 0) {
            ProfileImageCache.invalidate(userCallNumber);
            FirebaseCrashlytics.getInstance().setCustomKey("db_purged", ++sPassedPeersPurged);
        }
    }

    // row counts are taken from sqlite_sequence
    public void reportDbStats() {
        // Size is the main file plus its -wal file. Integer division by 1048576 rounds down, so
        // 52428799 bytes report 49 MB and 52428800 report 50, which reaches the large threshold.
        // sqlite_sequence keeps the highest AUTOINCREMENT id ever issued, so deleted rows still
        // count in these figures.
        try {
            SQLiteDatabase db = getReadableDatabase();
            long bytes = new File(db.getPath()).length() + new File(db.getPath() + "-wal").length();
            HashMap<String, Long> seqs = new HashMap<>();
            Cursor c = db.rawQuery("SELECT name, seq FROM sqlite_sequence;", null);
            try {
                while (c.moveToNext()) {
                    seqs.put(c.getString(0), c.getLong(1));
                }
            } finally {
                c.close();
            }
            long mb = bytes / 1048576;
            long imgRows = seqOf(seqs, "UserImgTable");
            // The stats line is saved for applySavedDbStats and for the index and purge reports,
            // and it is pushed to Crashlytics keys right away.
            String stats = "mb=" + mb + ",user=" + seqOf(seqs, "UserTable") + ",img=" + imgRows + ",like=" + seqOf(seqs, "UserLikeItTable") + ",sync=" + seqOf(seqs, "SyncDate") + ",chat=" + seqOf(seqs, "ChatHistory");
            CustomLog.d(TAG, "db stats: " + stats);
            Utils.putSharedPrefString(PREF_DB_STATS, stats);
            setDbStatsKeys(stats);
            // The large-database report is sent once, while the stored marker does not yet equal
            // 432.
            if (mb >= DB_STATS_LARGE_MB || imgRows >= DB_STATS_LARGE_IMG_ROWS) {
                if (Utils.getSharedPrefInt(PREF_DB_STATS_REPORTED_VC, 0) != 432) {
                    Utils.putSharedPrefInt(PREF_DB_STATS_REPORTED_VC, 432);
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("local db large: " + stats));
                }
            }
        } catch (SQLException e) {
            CustomLog.e(TAG, "db stats failed: " + e);
        }
    }

    /**
     * Appends one message with no duplicate check. isInsertedChat checks by time and peer.
     */
    public void saveChatArchive(String userCallNumber, ChatContent chatContent) {
        CustomLog.d(TAG, "saveChatArchive");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("userCallNumber", userCallNumber);
            values.put("isRecved", Integer.valueOf(chatContent.isRecved() ? 1 : 0));
            values.put("message", chatContent.getMsg());
            values.put("type", Integer.valueOf(chatContent.getType()));
            values.put("time", chatContent.getTime());
            db.insert(TABLE_CHAT_HISTORY, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE. Rows are matched by item id and
     * type, and nothing is written when no row matches.
     */
    public void updateFilterItemElement(FilterItemElement filterItemElement, String type) {
        CustomLog.d(TAG, "updateFilterItem");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("itemId", filterItemElement.getItemId());
            values.put("title", filterItemElement.getTitle());
            values.put("type", type);
            db.updateWithOnConflict(TABLE_FILTER_ITEM, values, "itemId = ? AND type = ?", new String[]{filterItemElement.getItemId(), type}, 5);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            db.setTransactionSuccessful();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Changes only relationStatus. With no row for the call number, nothing changes.
     */
    public void updateFriendRelation(String userCallNumber, int newRelation) {
        CustomLog.d(TAG, "updateFriendUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("relationStatus", Integer.valueOf(newRelation));
            db.update(TABLE_FRIEND_USER, values, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Overwrites the friend row's status, relation, alarm and date. Unlike insertFriend, a null
     * alarm is written as NULL.
     */
    public void updateFriendUser(FriendItem friend) {
        CustomLog.d(TAG, "updateFriendUser");
        SQLiteDatabase db = getWritableDatabase();
        String userCallNumber = friend.getFriendUserCallNumber();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("friendStatusCode", friend.getFriendStatusCode());
            values.put("relationStatus", Integer.valueOf(friend.getRelationStatus()));
            values.put("alarm", friend.getAlarm());
            values.put("modDateGMT", friend.getModDateGMT());
            db.update(TABLE_FRIEND_USER, values, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Replaces the stored last message, matched by call number, using CONFLICT_REPLACE (5). With
     * no existing row nothing is written, so the first message needs insertLastChat.
     */
    public void updateLastChat(String userCallNumber, ChatContent chatContent) {
        CustomLog.d(TAG, "updateLastChat");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("userCallNumber", userCallNumber);
            values.put("isRecved", Integer.valueOf(chatContent.isRecved() ? 1 : 0));
            values.put("message", chatContent.getMsg());
            values.put("type", Integer.valueOf(chatContent.getType()));
            values.put("time", chatContent.getTime());
            db.updateWithOnConflict(TABLE_LAST_CHAT_HISTORY, values, "userCallNumber=?", new String[]{userCallNumber}, 5);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            db.setTransactionSuccessful();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Overwrites every user field except the call number, which is removed so the key stays as
     * stored. res is the number of rows changed, 0 when the user is missing. appType is left as
     * stored.
     */
    public void updateUser(String userCallNumber, UserInfo user) {
        CustomLog.d(TAG, "updateUser " + userCallNumber + " " + user.getUserName());
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = getValuesByUserInfo(user);
            values.remove("userCallNumber");
            int res = db.update(TABLE_USER, values, "userCallNumber=?", new String[]{userCallNumber});
            Log.i(TAG, "updateUser : " + user.toString() + ", " + res);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Derives the thumbnail the same way as the one-argument insertProfileImg, then calls the
     * upsert overload.
     */
    public void updateUserProfileImg(String userCallNumber, byte[] data) {
        try {
            updateUserProfileImg(userCallNumber, Utils.bitmapToByteArray(Utils.createThumbnail(data)), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only userStatus. getUserCallNumbersToRepair later picks up rows whose status is
     * non-blank and not USE.
     */
    public void updateUserStatus(String userCallNumber, String state) {
        CustomLog.d(TAG, "updateUserStatus " + userCallNumber + " " + state);
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("userStatus", state);
            db.update(TABLE_USER, values, "userCallNumber=?", new String[]{userCallNumber});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * All updates share one transaction, and the map key, not the UserInfo's own call number,
     * selects the row. Users missing from UserTable change no rows.
     */
    public void updateUsers(Map<String, UserInfo> users) {
        CustomLog.d(TAG, "updateUsers");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            Iterator<String> it = users.keySet().iterator();
            while (it.hasNext()) {
                String userCallNumber = it.next().toString();
                UserInfo user = users.get(userCallNumber);
                ContentValues values = getValuesByUserInfo(user);
                values.remove("userCallNumber");
                db.update(TABLE_USER, values, "userCallNumber=?", new String[]{userCallNumber});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Upserts both images. With no row, it delegates to insertProfileImg, which also sets the
     * flags; otherwise the row is updated in place. Flags afterwards: a null thumbnail leaves them
     * alone, a thumbnail with a null or empty full image sets needThumbImg false and
     * needProfileImg true, and both images clear both flags.
     */
    public void updateUserProfileImg(String userCallNumber, byte[] thumbByte, byte[] imgByte) {
        int isInserted = isInserted(TABLE_PROFILE_IMG, userCallNumber);
        CustomLog.d(TAG, "updateUserProfileImg : " + isInserted);
        if (isInserted == NO_DATA) {
            insertProfileImg(userCallNumber, thumbByte, imgByte);
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            ContentValues values = new ContentValues();
            values.put("thumbImg", thumbByte);
            values.put("profileImg", imgByte);
            int result = db.update(TABLE_PROFILE_IMG, values, "userCallNumber=?", new String[]{userCallNumber});
            CustomLog.d(TAG, "updateUserProfileImg result : " + result);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
        // The cache is invalidated before the flag update, which rereads the user and writes all
        // its fields back through updateUser.
        ProfileImageCache.invalidate(userCallNumber);
        if (thumbByte == null) {
            return;
        }
        if (imgByte == null || imgByte.length == 0) {
            UserInfo info = getUser(userCallNumber);
            info.setNeedThumbImg(false);
            info.setNeedProfileImg(true);
            updateUser(userCallNumber, info);
            return;
        }
        UserInfo fullInfo = getUser(userCallNumber);
        fullInfo.setNeedThumbImg(false);
        fullInfo.setNeedProfileImg(false);
        updateUser(userCallNumber, fullInfo);
    }

    /**
     * Inserts a new image row without checking for an existing one. It then invalidates the cache
     * and sets the user's need flags by the same rule as updateUserProfileImg.
     */
    public void insertProfileImg(String userCallNumber, byte[] thumbImg, byte[] imgByte) {
        CustomLog.d(TAG, "insertProfileImg(thumb,profile)");
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("userCallNumber", userCallNumber);
            values.put("thumbImg", thumbImg);
            values.put("profileImg", imgByte);
            beginTransactionSafety(db);
            db.insert(TABLE_PROFILE_IMG, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
        ProfileImageCache.invalidate(userCallNumber);
        if (thumbImg == null) {
            return;
        }
        if (imgByte == null || imgByte.length == 0) {
            UserInfo info = getUser(userCallNumber);
            info.setNeedThumbImg(false);
            info.setNeedProfileImg(true);
            updateUser(userCallNumber, info);
            return;
        }
        UserInfo fullInfo = getUser(userCallNumber);
        fullInfo.setNeedThumbImg(false);
        fullInfo.setNeedProfileImg(false);
        updateUser(userCallNumber, fullInfo);
    }

    /**
     * Removes one match of a user by exact matchingTime and leaves that user's other matches.
     */
    public void deleteHistoryUser(String userCallNumber, String matchingTime) {
        CustomLog.d(TAG, "deleteHistoryUser");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            db.delete(TABLE_HISTORY_USER, "userCallNumber=? and matchingTime=?", new String[]{userCallNumber, matchingTime});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Batch insert in one transaction with no existence check. Each user still goes through the
     * incomplete-row report in getValuesByUserInfo.
     */
    public void insertUser(List<UserInfo> users) {
        CustomLog.d(TAG, "insertUser list");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            for (UserInfo user : users) {
                db.insert(TABLE_USER, null, getValuesByUserInfo(user));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Same as the other overload, but also stores connectTime, which loadChatArchiveLimited
     * returns as the message text.
     */
    public void insertDirectCallHistory(String otherCallNumber, String roomId, int cmdType, String time, String connectTime, boolean isReceiver) {
        CustomLog.d(TAG, "insertDirectCallHistory, " + otherCallNumber + " , " + cmdType + " , " + time + " , " + connectTime + " , " + isReceiver);
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("userCallNumber", otherCallNumber);
            values.put("command", Integer.valueOf(cmdType));
            values.put("time", time);
            values.put("connectTime", connectTime);
            values.put("isReciever", Integer.valueOf(isReceiver ? 1 : 0));
            values.put("roomId", roomId);
            beginTransactionSafety(db);
            db.insert(TABLE_DIRECT_CALL_HISTORY, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Batch form of updateFriendUser in one transaction. Friends without a row change nothing.
     */
    public void updateFriendUser(List<FriendItem> users) {
        CustomLog.d(TAG, "updateFriendUser list");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            for (FriendItem user : users) {
                String userCallNumber = user.getFriendUserCallNumber();
                ContentValues values = new ContentValues();
                values.put("friendStatusCode", user.getFriendStatusCode());
                values.put("relationStatus", Integer.valueOf(user.getRelationStatus()));
                values.put("alarm", user.getAlarm());
                values.put("modDateGMT", user.getModDateGMT());
                db.update(TABLE_FRIEND_USER, values, "userCallNumber=?", new String[]{userCallNumber});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }

    /**
     * Batch form of insertFriend in one transaction. Null alarms are set to "true" on the passed
     * objects.
     */
    public void insertFriend(List<FriendItem> friends) {
        CustomLog.d(TAG, "insertFriend list");
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransactionSafety(db);
            for (FriendItem friend : friends) {
                if (friend.getAlarm() == null) {
                    friend.setAlarm("true");
                }
                ContentValues values = new ContentValues();
                values.put("userCallNumber", friend.getFriendUserCallNumber());
                values.put("friendStatusCode", friend.getFriendStatusCode());
                values.put("alarm", friend.getAlarm());
                values.put("relationStatus", Integer.valueOf(friend.getRelationStatus()));
                values.put("modDateGMT", friend.getModDateGMT());
                db.insert(TABLE_FRIEND_USER, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafety(db);
        }
    }
}
