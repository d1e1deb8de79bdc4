/*
 * Decides whether to show each of two optional permission prompts, at most once. The asked flags
 * are stored in the "permission_prompts" SharedPreferences file through the application context.
 * takeNotification and takeCallOptional check, record and answer in a single call, so the caller
 * should make the request whenever it is told to; a repeat call reports nothing. The remaining
 * helpers check grant state, detect Bluetooth audio outputs, and open the app's notification
 * settings screen.
 */
package com.zendaza.argo.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.zendaza.argo.Utils.CustomLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 선택 권한 요청을 한 번씩만 하도록 관리한다.
 *  - 알림: Android 13 이상에서 1회
 *  - 콜: 블루투스 오디오 장치가 연결되어 있을 때 BLUETOOTH_CONNECT 1회
 */
public final class PermissionPrompts {

    private static final String PREF = "permission_prompts";
    private static final String K_CALL_ASKED = "call_optional_asked";
    private static final String K_NOTIFICATION_ASKED = "notification_asked";

    private PermissionPrompts() {
    }

    private static void addIfMissing(Context context, List<String> list, String permission) {
        if (!isGranted(context, permission)) {
            list.add(permission);
        }
    }

    /**
     * Scans the current output devices and returns true on the first Bluetooth-type match. If the
     * audio service is unavailable it returns false.
     */
    public static boolean isBluetoothAudioConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return false;
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (isBluetoothAudioType(device.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts classic SCO and A2DP, hearing aids, and BLE headsets and speakers as Bluetooth audio.
     */
    public static boolean isBluetoothAudioType(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || type == AudioDeviceInfo.TYPE_HEARING_AID
                || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_BLE_SPEAKER;
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppNotificationSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // From Android O the app's own notification settings screen is opened; on older versions
        // the app details page is opened through a package URI.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomLog.e("PermissionPrompts", "notification settings not available: " + e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** 블루투스 오디오 연결 시 아직 없는 BLUETOOTH_CONNECT 를 1회만 돌려준다. */
    public static List<String> takeCallOptional(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older devices
        // never get the prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return missing;
        }
        SharedPreferences prefs = prefs(context);
        // Nothing is offered if the prompt was already used or no Bluetooth audio output is
        // connected at the time of the call.
        if (prefs.getBoolean(K_CALL_ASKED, false) || !isBluetoothAudioConnected(context)) {
            return missing;
        }
        addIfMissing(context, missing, Manifest.permission.BLUETOOTH_CONNECT);
        // The flag is set only when the permission is actually missing. If it is already granted,
        // nothing is recorded, so a later revocation can still prompt once.
        if (!missing.isEmpty()) {
            prefs.edit().putBoolean(K_CALL_ASKED, true).apply();
        }
        return missing;
    }

    /** 알림 권한을 요청해야 하면 true — 미허용이고 아직 묻지 않았을 때 1회만. */
    public static boolean takeNotification(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (Tiramisu).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        if (isGranted(context, Manifest.permission.POST_NOTIFICATIONS)) {
            return false;
        }
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(K_NOTIFICATION_ASKED, false)) {
            return false;
        }
        // The flag is written before returning true, so only the first eligible call ever gets
        // true.
        prefs.edit().putBoolean(K_NOTIFICATION_ASKED, true).apply();
        return true;
    }
}
