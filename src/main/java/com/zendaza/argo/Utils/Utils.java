/*
 * Static helpers that share a little state. mSharedPref must be set by initSharedPref before any
 * get/put helper runs. The compiled prohibited-word patterns are cached and rebuilt only when
 * ArgoConstants.PROHIBITED_WORDS_LIST changes. The camera helpers read and update
 * ArgoConstants.CURRENT_CAMERA_FACING. Image work flows through byteArrayToBitmap and its
 * power-of-two subsampling; createThumbnail and resizeImageNow build on it, and fastblur runs
 * box-blur passes over a scaled copy. Toasts are always shown on the main thread, whichever thread
 * asks.
 */
package com.zendaza.argo.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zendaza.argo.Activity.SplashActivity;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.DialogClickDispatcher;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the whole app: the app preference file, toasts and alerts, locale,
 * JSON, dates, bitmaps, files, camera, network and session helpers. Nothing creates an instance.
 */
public final class Utils {
    private static final String TAG = "Utils";

    /** The one preference file behind every get/putSharedPref* call. */
    private static final String PREF_FILE_NAME = "ArgoPrefs";

    /**
     * This is 86,400,000 ms, used to turn a millisecond span into whole days.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    /**
     * Side of the square thumbnail in pixels. It is also the decode target, so subsampling keeps a
     * large image at least 200 pixels on each side.
     */
    private static final int THUMBNAIL_SIZE = 200;
    /**
     * Quality for every bitmapToByteArray call, including resized images. saveImage uses 100
     * instead.
     */
    private static final int JPEG_QUALITY = 90;
    /**
     * The pair is read as long side and short side, so a portrait image is fitted into 480x720.
     */
    private static final int DEFAULT_RESIZE_WIDTH = 720;
    private static final int DEFAULT_RESIZE_HEIGHT = 480;

    /**
     * Languages that have their own string resources under res/ (values/ holds English). Any
     * other language is sent through the translator instead.
     */
    private static final Set<String> RESOURCE_LANGUAGES = new HashSet<>(Arrays.asList("en"));

    /**
     * One Gson instance is shared. Gson is thread-safe, so parse calls from any thread can use it.
     */
    private static final Gson GSON = new Gson();
    /**
     * java.util.Random is thread-safe, so getRandomNumber can be called from any thread.
     */
    private static final Random RANDOM = new Random();

    /**
     * Null until initSharedPref runs. Every get/put helper dereferences it directly and throws
     * NullPointerException before that.
     */
    private static SharedPreferences mSharedPref;

    // Compiled patterns of the prohibited-words list, rebuilt only when the list changes.
    private static String mProhibitedSource;
    /**
     * mProhibitedSource starts as null, which never equals a source string (not even ""). The
     * first getProhibitedPatterns call therefore always compiles.
     */
    private static List<Pattern> mProhibitedPatterns = new ArrayList<>();

    private Utils() {}

    /**
     * Two-outcome callback that carries a T on success.
     */
    public interface ActionCallback<T> {
        void onSuccess(T result);

        void onFailure(Error error);
    }

    /**
     * Receives resizeImageNow's result: a stream over JPEG bytes held in memory, or onFail when
     * nothing decoded. It is called on whichever thread ran the resize.
     */
    public interface ImageResizeListener {
        void onComplete(InputStream inputStream);

        void onFail();
    }

    // ---------------------------------------------------------------------------------------
    // SharedPreferences
    // ---------------------------------------------------------------------------------------

    public static void initSharedPref(Context context) {
        // The application context is used so the stored preferences never pin an Activity. Calling
        // this again just replaces the reference with the same file.
        mSharedPref = context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putSharedPrefString(String key, String value) {
        // A null value removes the key, so a later read returns the default again.
        mSharedPref.edit().putString(key, value).apply();
    }

    public static String getSharedPrefString(String key) {
        return mSharedPref.getString(key, null);
    }

    public static String getSharedPrefString(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void putSharedPrefInt(String key, int value) {
        // All puts use apply(): the disk write happens later, but reads through the same instance
        // see the new value immediately.
        mSharedPref.edit().putInt(key, value).apply();
    }

    public static int getSharedPrefInt(String key) {
        // The default 0 makes a missing key look the same as a stored 0. Use containSharedPrefKey
        // to tell them apart.
        return mSharedPref.getInt(key, 0);
    }

    public static int getSharedPrefInt(String key, int defValue) {
        return mSharedPref.getInt(key, defValue);
    }

    public static void putSharedPrefBoolean(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    /**
     * The primitive result is autoboxed, so this never returns null.
     */
    public static Boolean getSharedPrefBoolean(String key) {
        return mSharedPref.getBoolean(key, false);
    }

    public static Boolean getSharedPrefBoolean(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void putSharedPrefLong(String key, long value) {
        mSharedPref.edit().putLong(key, value).apply();
    }

    public static long getSharedPrefLong(String key, long defValue) {
        return mSharedPref.getLong(key, defValue);
    }

    public static Boolean containSharedPrefKey(String key) {
        return mSharedPref.contains(key);
    }

    /** Removes every key of the app preference file. */
    public static void deletePrefData() {
        // Clears every key, including the values written by other helpers here, such as
        // "AutoLogin" from setLogOut.
        mSharedPref.edit().clear().apply();
    }

    // ---------------------------------------------------------------------------------------
    // Toasts and dialogs
    // ---------------------------------------------------------------------------------------

    public static void showSimpleToast(Context context, String message) {
        // A null context or null message returns quietly inside showToast.
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showSimpleToast(Context context, int resId) {
        // The context is checked here because getString runs before showToast's own null check.
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showSimpleToast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), duration);
    }

    // Callers show toasts from network and worker threads too, so the toast is always made on
    // the main thread.
    private static void showToast(Context context, final String message, final int duration) {
        if (context == null || message == null) {
            return;
        }
        // The application context keeps a toast posted from a worker thread from holding on to a
        // finished Activity. It falls back to the given context when getApplicationContext returns
        // null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, duration).show();
        } else {
            // A new Handler is made per call, so the toast appears after this method has returned.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, message, duration).show());
        }
    }

    /** A message with one confirm button; the button goes through DialogClickDispatcher to onSimpleAlertClick. */
    public static void showSimpleAlert(Context context, String message) {
        // AlertDialog needs a window, so the context must be an Activity and the call must be made
        // on the main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.LN_CONFIRM), new DialogClickDispatcher(-1));
        builder.create().show();
    }

    public static void onSimpleAlertClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the "not enough tokens" dialog with the given text. The caller adds the listener
     * that opens the purchase screen.
     */
    public static CustomConfirmDialog createPurchaseDialog(Context context, String contentText) {
        CustomConfirmDialog dialog = new CustomConfirmDialog(context);
        dialog.setTitleText(context.getString(R.string.LN_CASH_NEED));
        dialog.setContentText(contentText);
        dialog.setConfirmText(context.getString(R.string.LN_CASH_GO_PURCHASE));
        // With the cancel button hidden, confirm is the only button on the dialog.
        dialog.showCancelButton(false);
        dialog.show();
        return dialog;
    }

    /**
     * Tells the user the tokens are short and offers the purchase. A null cancel listener just
     * closes the alert.
     */
    public static void createPurchaseAlert(Context context, DialogInterface.OnClickListener purchaseListener,
                                           DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the only ways out are the two buttons.
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.LN_CASH_NEED));
        builder.setPositiveButton(context.getString(R.string.LN_CASH_GO_PURCHASE), purchaseListener);
        builder.setNegativeButton(context.getString(R.string.LN_CANCEL), cancelListener);
        builder.create().show();
    }

    /** Asks whether to spend tokens: continue or cancel. */
    public static void createContinueAlert(Context context, String message, DialogInterface.OnClickListener continueListener,
                                           DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Like createPurchaseAlert, back presses and outside touches are ignored, so one of the
        // two listeners always decides.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.LN_CONTINUE), continueListener);
        builder.setNegativeButton(context.getString(R.string.LN_CANCEL), cancelListener);
        builder.create().show();
    }

    // ---------------------------------------------------------------------------------------
    // App and session
    // ---------------------------------------------------------------------------------------

    /** Starts the app again from the splash screen in a fresh task. */
    public static void RestartApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TASK removes the task's
        // existing activities, so back cannot return to screens from before the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** A logged-out account must not sign in again by itself on the next launch. */
    public static void setLogOut(boolean isLogOut) {
        // The flag is stored inverted: setLogOut(true) writes AutoLogin = false.
        putSharedPrefBoolean("AutoLogin", !isLogOut);
    }

    public static void facebookLogout(Context context) {
        LoginManager.getInstance().logOut();
    }

    /** True when the stored token balance covers the cost. */
    public static boolean checkToken(Context context, int cost) {
        // A missing balance reads as 0, so it fails any positive cost. A cost of 0 always passes.
        int remainToken = getSharedPrefInt(context.getString(R.string.pref_remain_token), 0);
        CustomLog.d(TAG, "checkToken remain : " + remainToken + " , cost : " + cost);
        return remainToken >= cost;
    }

    /** Sets the launcher icon badge through the launcher badge broadcast. */
    public static void updateIconBadge(Context context, int count) {
        // Returns quietly when the package has no launcher activity, since the broadcast needs
        // that activity's class name.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        // The broadcast is fire-and-forget: nothing reports whether any receiver handled it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------------------------------
    // Locale and text
    // ---------------------------------------------------------------------------------------

    /** The app's resources as they read in the given locale. */
    public static Resources getLocalizedResources(Context context, Locale locale) {
        // The configuration is copied so the context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // createConfigurationContext returns separate resources, so the app's current locale stays
        // as it is.
        return context.createConfigurationContext(configuration).getResources();
    }

    /**
     * A language code such as "ko", "zh-TW" or "pt_BR" as a Locale; a missing code gives English.
     */
    public static Locale safeLocale(String languageCode) {
        if (languageCode == null || languageCode.trim().isEmpty()) {
            return Locale.ENGLISH;
        }
        // Splits on '-' or '_'. "zh-TW" gives Locale("zh", "TW"), "ko" gives Locale("ko"), and
        // "en-" gives Locale("en") because split drops the trailing empty part.
        String[] parts = languageCode.trim().split("[-_]");
        if (parts.length >= 2 && !parts[1].isEmpty()) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    public static boolean isResourceLanguageSupported(String languageCode) {
        if (languageCode == null) {
            return false;
        }
        // Only the language part counts, so "en_US" becomes "en" and returns true, while "ko"
        // returns false.
        return RESOURCE_LANGUAGES.contains(safeLocale(languageCode).getLanguage());
    }

    /**
     * Masks every prohibited word (ArgoConstants.PROHIBITED_WORDS_LIST, comma separated or a JSON
     * array) with one '*' per character, ignoring case. Text without such a word comes back equal.
     */
    public static String parseProhibitedWords(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // The pattern list is fetched once per call and is recompiled only when the word list has
        // changed.
        List<Pattern> patterns = getProhibitedPatterns();
        String result = text;
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(result);
            // A cheap first find lets text with no match skip the rebuild entirely.
            if (!matcher.find()) {
                continue;
            }
            StringBuffer buffer = new StringBuffer();
            // The reset is needed because the find above has already consumed the first match.
            // Without it, that first occurrence would stay unmasked.
            matcher.reset();
            while (matcher.find()) {
                // The replacement has the same length as the match, so with the word "bad", "a BAD
                // day" becomes "a *** day".
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(stars(matcher.group().length())));
            }
            matcher.appendTail(buffer);
            // Each pattern runs on the previous pattern's output, so words are masked in list
            // order.
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Synchronized so two threads never rebuild at the same time and the source and list are
     * swapped together. A list already returned is never modified afterwards.
     */
    private static synchronized List<Pattern> getProhibitedPatterns() {
        String source = ArgoConstants.PROHIBITED_WORDS_LIST;
        if (source == null) {
            source = "";
        }
        // The whole list string is compared, so any change, even in whitespace, triggers a full
        // recompile.
        if (source.equals(mProhibitedSource)) {
            return mProhibitedPatterns;
        }
        List<Pattern> patterns = new ArrayList<>();
        for (String word : splitWords(source)) {
            // Pattern.quote makes each word literal, so "a.b" matches only "a.b". UNICODE_CASE
            // extends case-insensitive matching beyond ASCII.
            patterns.add(Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }
        mProhibitedSource = source;
        mProhibitedPatterns = patterns;
        return patterns;
    }

    private static List<String> splitWords(String source) {
        List<String> words = new ArrayList<>();
        String trimmed = source.trim();
        // A leading '[' selects the JSON form. If that form fails to parse, the same text falls
        // through to comma splitting with the brackets kept: "[a,b" gives "[a" and "b".
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    // optString turns non-string entries such as numbers into text. Blank entries
                    // are dropped.
                    String word = array.optString(i, "").trim();
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
                return words;
            } catch (JSONException e) {
                CustomLog.e(TAG, "prohibited words are not a JSON array : " + e);
            }
        }
        // "foo, bar,,baz " gives foo, bar and baz. An empty source gives no words, because the
        // single "" part is dropped.
        for (String word : trimmed.split(",")) {
            String w = word.trim();
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private static String stars(int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    /** 1234567 becomes "1,234,567". */
    public static String numberToDecimalFormat(int number) {
        // A new DecimalFormat is made per call because DecimalFormat is not thread-safe. The
        // grouping sign comes from the default locale, so some locales print "1.234.567".
        return new DecimalFormat("#,##0").format(number);
    }

    /** A detected gender ("Male", "female", "M", ...) as the app's code: "M", "F" or "U". */
    public static String generateGenderCode(String gender) {
        if (gender == null) {
            return "U";
        }
        // Locale.US lower-casing avoids locale-specific rules such as the Turkish dotless i, which
        // would stop "MALE" from matching.
        String g = gender.trim().toLowerCase(Locale.US);
        if (g.equals("male") || g.equals("m")) {
            return "M";
        }
        if (g.equals("female") || g.equals("f")) {
            return "F";
        }
        return "U";
    }

    /** The birth year of someone who is the given age this year. */
    public static int generateBirthYear(int age) {
        // The current year minus the age: age 30 in year Y gives Y-30, whatever the month and day.
        return Calendar.getInstance().get(Calendar.YEAR) - age;
    }

    // ---------------------------------------------------------------------------------------
    // JSON and parsing
    // ---------------------------------------------------------------------------------------

    /** Null when the text is not JSON of that shape. */
    public static <T> T parseJsonData(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed text and type mismatches both surface as JsonParseException subclasses, so
            // either case returns null.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            CustomLog.e(TAG, "parseJsonData " + cls.getSimpleName() + " : " + e);
            return null;
        }
    }

    public static <T> T parseJsonData(JSONObject jsonObject, Class<T> cls) {
        if (jsonObject == null) {
            return null;
        }
        // The object is turned into text so that Gson, not org.json, does the field mapping.
        return parseJsonData(jsonObject.toString(), cls);
    }

    /** For generic targets such as HashMap&lt;String, Integer&gt;, given as a TypeToken's type. */
    public static <T> T parseJsonData(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            CustomLog.e(TAG, "parseJsonData " + type + " : " + e);
            return null;
        }
    }

    public static JSONObject parseStringToJSON(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not a JSON object, such as "[1]" or "", throws here and returns null.
            return new JSONObject(text);
        } catch (JSONException e) {
            CustomLog.e(TAG, "parseStringToJSON : " + e);
            return null;
        }
    }

    public static long parseLong(String text, int defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            // Trimming lets " 42 " parse as 42. "4.2", "" and values beyond the long range return
            // defValue, widened to long.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** A random number from low to high, both included. */
    public static int getRandomNumber(int low, int high) {
        // Returns low without a draw, so (5, 5) and (5, 3) both give 5.
        if (high <= low) {
            return low;
        }
        // nextInt's bound is exclusive, hence the +1: (1, 6) draws 0..5 and returns 1..6. A span
        // wider than Integer.MAX_VALUE overflows the bound, and nextInt then throws
        // IllegalArgumentException.
        return low + RANDOM.nextInt(high - low + 1);
    }

    // ---------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------

    /**
     * Calendar days from the given date to today, in the device time zone: 0 for today, 1 for
     * yesterday. A date that cannot be parsed gives 0.
     */
    public static long calcDiffDay(String format, String date) {
        if (date == null) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is made per call because it is not thread-safe. Locale.US
            // keeps month names and digits fixed; the text is read in the device time zone.
            Date parsed = new SimpleDateFormat(format, Locale.US).parse(date);
            Calendar then = Calendar.getInstance();
            then.setTime(parsed);
            // Both sides are set to midnight, so the result counts calendar days: 23:59 yesterday
            // against 00:01 today gives 1, not 0. A future date gives a negative number.
            clearTime(then);
            Calendar today = Calendar.getInstance();
            clearTime(today);
            // Rounded, so a day that is 23 or 25 hours long across a DST change still counts as one.
            return Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) DAY_MS);
        } catch (ParseException e) {
            CustomLog.e(TAG, "calcDiffDay : " + e);
            return 0;
        }
    }

    /**
     * Calendar days from the first date to the second, both read as GMT: positive when the second
     * is later. Dates that cannot be parsed give 0.
     */
    public static long calcDiffDayGMT(String format, String fromDate, String toDate) {
        if (fromDate == null || toDate == null) {
            return 0;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            // GMT has no daylight saving, so every day is exactly DAY_MS long and no rounding is
            // needed.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            long from = dateFormat.parse(fromDate).getTime();
            long to = dateFormat.parse(toDate).getTime();
            // Each instant is mapped to its day number before subtracting, so 23:00 on one day to
            // 01:00 on the next gives 1. floorDiv keeps times before 1970 on the right day: -1 ms
            // is day -1, not day 0.
            return Math.floorDiv(to, DAY_MS) - Math.floorDiv(from, DAY_MS);
        } catch (ParseException e) {
            CustomLog.e(TAG, "calcDiffDayGMT : " + e);
            return 0;
        }
    }

    /**
     * True when two "yyyy-MM-dd HH:mm:ss" times fall in different minutes. Times that cannot be
     * parsed count as different.
     */
    public static boolean isDiffMin(String time1, String time2) {
        if (time1 == null || time2 == null) {
            return true;
        }
        try {
            // The seconds are left unparsed, so both times are cut to their minute.
            SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // Parsing stops at the minutes, so "10:05:59" and "10:05:00" on the same date compare
            // equal and return false.
            return minuteFormat.parse(time1).getTime() != minuteFormat.parse(time2).getTime();
        } catch (ParseException e) {
            return true;
        }
    }

    private static void clearTime(Calendar calendar) {
        // HOUR_OF_DAY is used, not HOUR, so afternoon times also go to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Bitmaps and images
    // ---------------------------------------------------------------------------------------

    /** A square THUMBNAIL_SIZE thumbnail cut from the middle of the image; null if it does not decode. */
    public static Bitmap createThumbnail(byte[] data) {
        // Decoded with subsampling, which keeps both sides at 200 or more when the image is that
        // large.
        Bitmap source = byteArrayToBitmap(data, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // Centred crop: a 400x300 image gives side 300, x 50 and y 0.
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        // Scaling is skipped when the square is already exact. A smaller square, such as 150x150,
        // is scaled up to 200.
        if (side == THUMBNAIL_SIZE) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
    }

    /** The bitmap as JPEG bytes; null for a null bitmap. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is in memory, so it needs no close and compress cannot fail on I/O.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Decodes the bytes, subsampled by a power of two while the image stays at least
     * reqWidth x reqHeight. Null for missing or undecodable data.
     */
    public static Bitmap byteArrayToBitmap(byte[] data, int reqWidth, int reqHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode returns no bitmap and only fills outWidth and outHeight. For data
        // that does not decode, these stay -1, calcInSampleSize returns 1, and the second decode
        // returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calcInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calcInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while one more halving still keeps both sides at or above the request. For
        // 4000x3000 with 720x480, it goes 1, 2, 4 and stops because 4000/8 = 500 < 720, so the
        // decode is 1000x750.
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** {width, height} of the image file without decoding its pixels; {-1, -1} if unreadable. */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // decodeFile leaves both values at -1 when the file is missing or not an image, which is
        // where {-1, -1} comes from.
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The EXIF rotation of the image file in degrees: 0, 90, 180 or 270. */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal. The flip and transpose values fall to the default
            // here and give 0, unlike in rotateBitmap.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            CustomLog.e(TAG, "getExifOrientation : " + e);
            return 0;
        }
    }

    /** Turns and mirrors the bitmap as its EXIF orientation says; a null exif leaves it as it is. */
    public static Bitmap rotateBitmap(Bitmap bitmap, ExifInterface exif) {
        if (bitmap == null || exif == null) {
            return bitmap;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // Transpose is a 90-degree turn followed by a horizontal mirror; transverse below
                // is a -90-degree turn followed by the same mirror.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // Returns a new bitmap with filtering on, so rotated edges are smoothed. The source bitmap
        // is left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales the bitmap so its longer side is at most maxDimension, keeping the aspect ratio. */
    public static Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Never scales up: an image already within the limit is returned as the same object.
        if (width <= maxDimension && height <= maxDimension) {
            return bitmap;
        }
        int newWidth;
        int newHeight;
        if (width >= height) {
            newWidth = maxDimension;
            // 4000x3000 with a limit of 1000 gives 1000x750. The max(1) keeps a very thin image,
            // such as 5000x2, from rounding to a zero height, which createScaledBitmap would
            // reject.
            newHeight = Math.max(1, Math.round(height * (float) maxDimension / width));
        } else {
            newHeight = maxDimension;
            newWidth = Math.max(1, Math.round(width * (float) maxDimension / height));
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * A blurred copy at scale times the size (0.25 gives a quarter): the small copy is blurred
     * with two box-blur passes of the given radius in each direction.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        if (source == null) {
            return null;
        }
        // A scale of 0.25 turns 1080x1920 into 270x480. The max(1) keeps tiny sources at a 1x1
        // minimum.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // A mutable ARGB_8888 copy is needed because setPixels requires a mutable bitmap and the
        // channel math assumes 8-bit ARGB ints.
        Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the scaled copy without any blur.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two rounds of horizontal and vertical box blur give a smoother, tent-like falloff than
        // one. Each round writes pixels to buffer and back to pixels, so pixels always holds the
        // result.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst. Pixels past the
     * edge repeat the edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // With radius 25, each output pixel is the average of a 51-pixel window.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Primes the running sums for the window centred on position 0. Positions before 0
            // clamp to pixel 0, so the edge pixel counts radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), width, horizontal)];
                // The unsigned shift reads alpha as 0..255; a signed shift would make an opaque
                // pixel negative.
                a += (p >>> 24);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                // Integer division truncates each channel average. Each result is at most 255, so
                // shifting it back keeps it within its own byte.
                dst[index(line, pos, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window by one: the pixel entering at pos + radius + 1 is added and
                // the one leaving at pos - radius is removed. Each step therefore costs the same,
                // whatever the radius.
                int in = src[index(line, clamp(pos + radius + 1, length), width, horizontal)];
                int out = src[index(line, clamp(pos - radius, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        // The array is row-major. A horizontal line is a row with pos as the column; a vertical
        // line swaps the two.
        return horizontal ? line * width + pos : pos * width + line;
    }

    private static int clamp(int value, int length) {
        // Keeps an index within 0..length-1, so a window near either end repeats the edge pixel.
        return value < 0 ? 0 : (value >= length ? length - 1 : value);
    }

    /** The heavily blurred background shown behind the report dialog. */
    public static Bitmap getBlurBitmap(Context context, Bitmap bitmap) {
        // Quarter scale, then radius 25 on the small copy, gives a strong blur at a small pixel
        // cost.
        return fastblur(bitmap, 0.25f, 25);
    }

    public static void saveImage(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // The file is created or truncated. For PNG the quality value is ignored. An I/O error
            // is only logged, so the caller is not told.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            CustomLog.e(TAG, "saveImage : " + e);
        }
    }

    /** Runs on the calling thread (a worker): 720x480 JPEG of the image, handed to the listener. */
    public static void resizeImage(byte[] data, ImageResizeListener listener) {
        // Fits the image into 720 on the long side and 480 on the short side.
        resizeImageNow(data, DEFAULT_RESIZE_WIDTH, DEFAULT_RESIZE_HEIGHT, listener);
    }

    /**
     * On a worker thread, fits the image into width x height (turned to the image's own
     * orientation), keeping its aspect ratio, and hands a JPEG stream to the listener, or calls
     * onFail when the data does not decode.
     */
    public static void resizeImageWithSize(final byte[] data, final int width, final int height,
                                           final ImageResizeListener listener) {
        // Starts a new thread per call, and the listener is called on that thread, not the main
        // thread.
        new Thread(() -> resizeImageNow(data, width, height, listener), "argo-image-resize").start();
    }

    private static void resizeImageNow(byte[] data, int width, int height, ImageResizeListener listener) {
        byte[] jpeg = null;
        try {
            // Both decode limits use the short box side, so subsampling never drops the image
            // below the box. For example, 4000x3000 fitted to 720x480 decodes at 1000x750.
            Bitmap bitmap = byteArrayToBitmap(data, Math.min(width, height), Math.min(width, height));
            if (bitmap != null) {
                int maxLong = Math.max(width, height);
                int maxShort = Math.min(width, height);
                int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The long side is compared with the long limit and the short side with the short
                // limit, so the box follows the image's orientation. The min with 1 prevents
                // enlarging. For 1000x750: 720/1000 = 0.72 and 480/750 = 0.64, giving 640x480.
                float scale = Math.min(1f, Math.min(maxLong / (float) longSide, maxShort / (float) shortSide));
                Bitmap resized = bitmap;
                if (scale < 1f) {
                    resized = Bitmap.createScaledBitmap(bitmap,
                            Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
                jpeg = bitmapToByteArray(resized);
            }
        } catch (RuntimeException | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well, so a huge image ends in onFail instead of ending
            // the worker thread.
            CustomLog.e(TAG, "resizeImage : " + e);
            jpeg = null;
        }
        // With no listener, the work still runs and the result is discarded.
        if (listener == null) {
            return;
        }
        if (jpeg == null) {
            listener.onFail();
        } else {
            listener.onComplete(new ByteArrayInputStream(jpeg));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /** Writes the bytes to dirPath/fileName, creating the folder and replacing an older file. */
    public static void createDirectoryAndSaveFile(byte[] data, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // exists() is checked first, because mkdirs returns false for a folder that already exists
        // and would otherwise abort the save.
        if (!dir.exists() && !dir.mkdirs()) {
            CustomLog.e(TAG, "createDirectoryAndSaveFile : cannot create " + dirPath);
            return;
        }
        File file = new File(dir, fileName);
        // A failed delete is only logged. FileOutputStream below truncates the old file anyway.
        if (file.exists() && !file.delete()) {
            CustomLog.e(TAG, "createDirectoryAndSaveFile : cannot replace " + file.getPath());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            CustomLog.e(TAG, "createDirectoryAndSaveFile : " + e);
        }
    }

    /** The whole file as UTF-8 text; null if it is missing or unreadable. */
    public static String readFileToText(String path) {
        File file = new File(path);
        // isFile is false for folders as well as missing paths, so both return null.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // inputStreamToByteArray already closes the stream. The second close from
            // try-with-resources has no effect.
            byte[] bytes = inputStreamToByteArray(in);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            CustomLog.e(TAG, "readFileToText : " + e);
            return null;
        }
    }

    /** Extracts the zip into targetDir; false if the zip cannot be read or written out. */
    public static boolean unzip(String zipFilePath, String targetDir) {
        File target = new File(targetDir);
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            // The trailing separator stops a sibling folder from passing the prefix test:
            // "/data/out2/x" does not start with "/data/out/".
            String targetPath = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // An entry must stay inside the target folder.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    CustomLog.e(TAG, "unzip : skipped entry " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    // The mkdirs result is ignored. If a folder cannot be made, writing a file
                    // into it throws IOException, which ends the whole unzip with false.
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
            // Returns true even when the path check skipped some entries.
            return true;
        } catch (IOException e) {
            // A failure part-way leaves the entries already written on disk.
            CustomLog.e(TAG, "unzip : " + e);
            return false;
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error. The children are then left in place, and
            // deleting the non-empty folder below fails without notice.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // The delete result is ignored, so a file that cannot be removed stays without any report.
        fileOrDirectory.delete();
    }

    /** Reads the stream to its end and closes it; null on a read error. */
    public static byte[] inputStreamToByteArray(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            CustomLog.e(TAG, "inputStreamToByteArray : " + e);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dimensions
    // ---------------------------------------------------------------------------------------

    public static int getDp(int dp, float density) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at 1.5 gives 2, and 3 dp
        // at 2.625 gives 8.
        return (int) (dp * density + 0.5f);
    }

    // ---------------------------------------------------------------------------------------
    // Camera and WebRTC
    // ---------------------------------------------------------------------------------------

    /** Picks the preview size nearest to width x height and continuous focus where offered. */
    public static void setCameraParams(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();
        // Without a supported size list, the result is null and the current preview size stays.
        Camera.Size size = getCameraOptimalPreviewSize(params.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null) {
            // Continuous video focus is preferred, then continuous picture focus. Otherwise the
            // focus mode is left unchanged.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
        camera.setParameters(params);
    }

    /**
     * The supported preview size whose aspect ratio matches width x height (in either
     * orientation) and whose short side is nearest to it; without a matching ratio, the nearest
     * short side alone.
     */
    public static Camera.Size getCameraOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // With no usable target, the first listed size is returned.
        if (shortSide <= 0) {
            return sizes.get(0);
        }
        double targetRatio = (double) longSide / shortSide;
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            // Ratios are compared as long side over short side, with a tolerance of 0.1. 1280x720
            // (1.78) matches a 1080x1920 target (1.78); 800x600 (1.33) does not.
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            // Short sides are compared: for a 1080 target, 1280x720 is 360 away and 1920x1080 is 0
            // away, so 1920x1080 wins.
            int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
            // The strict < keeps the first of equally close sizes in list order.
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best != null) {
            return best;
        }
        // Only reached when no size matched the ratio, so bestDiff is still Integer.MAX_VALUE and
        // the fallback search starts fresh.
        for (Camera.Size size : sizes) {
            int diff = Math.abs(Math.min(size.width, size.height) - shortSide);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The camera id that faces the way ArgoConstants.CURRENT_CAMERA_FACING says (Camera1 lists
     * devices in id order); 0 when none does.
     */
    public static int getCameraDeviceID(Camera1Enumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();
        // Reads the shared static value, so the result follows the last camera switch.
        boolean wantFront = ArgoConstants.CURRENT_CAMERA_FACING == Camera.CameraInfo.CAMERA_FACING_FRONT;
        for (int i = 0; i < deviceNames.length; i++) {
            boolean matches = wantFront ? enumerator.isFrontFacing(deviceNames[i]) : enumerator.isBackFacing(deviceNames[i]);
            if (matches) {
                return i;
            }
        }
        // Also 0 when the enumerator lists no devices at all.
        return 0;
    }

    /**
     * A capturer on the camera facing ArgoConstants.CURRENT_CAMERA_FACING, or on any other camera
     * when that one cannot be opened; null when there is none.
     */
    public static VideoCapturer createCameraCapturer(Camera1Enumerator enumerator,
                                                     CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        String[] deviceNames = enumerator.getDeviceNames();
        boolean wantFront = ArgoConstants.CURRENT_CAMERA_FACING == Camera.CameraInfo.CAMERA_FACING_FRONT;
        for (String deviceName : deviceNames) {
            boolean matches = wantFront ? enumerator.isFrontFacing(deviceName) : enumerator.isBackFacing(deviceName);
            if (matches) {
                // If the capturer cannot be created, the loop goes on to the next camera with the
                // same facing.
                VideoCapturer capturer = enumerator.createCapturer(deviceName, eventsHandler);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        // The fallback pass tries every camera in list order, including the matching ones already
        // tried.
        for (String deviceName : deviceNames) {
            VideoCapturer capturer = enumerator.createCapturer(deviceName, eventsHandler);
            if (capturer != null) {
                return capturer;
            }
        }
        return null;
    }

    /**
     * Switches to the other camera. ArgoConstants.CURRENT_CAMERA_FACING follows the camera now in
     * use before the caller's handler hears of it.
     */
    public static void switchCameraDirection(VideoCapturer videoCapturer,
                                             final CameraVideoCapturer.CameraSwitchHandler switchHandler) {
        if (!(videoCapturer instanceof CameraVideoCapturer)) {
            if (switchHandler != null) {
                // For a non-camera capturer, the error is reported at once on the calling thread.
                switchHandler.onCameraSwitchError("The capturer is not a camera capturer");
            }
            return;
        }
        ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // The shared facing is updated before the caller's handler runs, so code called
                // from that handler already sees the new value.
                ArgoConstants.CURRENT_CAMERA_FACING = isFrontCamera
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                // On error, the shared facing keeps its old value.
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Network and device
    // ---------------------------------------------------------------------------------------

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when there is no default network, and every helper below then returns
        // false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network is checked, so a device with both Wi-Fi and mobile reports only
        // the one currently in use.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** True when any network is connected. */
    public static boolean checkNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The device id sent at login. Apps cannot read the IMEI, so this is the per-app ANDROID_ID.
     */
    public static String getDeviceImei(Context context) {
        // ANDROID_ID is the same across launches, but a factory reset changes it, and it can
        // differ between users of the device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
