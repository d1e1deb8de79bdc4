/*
 * Puts the device's audio into call mode between start() and stop(), saving the mode, speakerphone
 * and mic-mute state on start and writing them back on stop. A headset-plug receiver, registered
 * only while running, records whether a wired headset is plugged in and queues work on a
 * main-looper handler. updateAudioDeviceState() turns that flag into the available-device set and
 * the selected device, switches the speakerphone and notifies the listener. dispatchTask() is the
 * static way to run that update from outside, and it does nothing unless start() has run and
 * stop() has not.
 */
package com.zendaza.argo.WebRTC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.zendaza.argo.Utils.CustomLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing for a call: while started it holds audio focus in communication mode, plays on
 * the speaker phone (or a plugged wired headset) and reports the selected and available devices.
 * stop() restores what the device had before.
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    /**
     * AudioDevice is the names of possible audio devices that we currently support.
     */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    /**
     * Selected audio device change event.
     */
    public interface AudioManagerEvents {
        // Callback fired once audio device is changed or list of available audio devices changed.
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context appContext;
    private final AudioManager audioManager;
    /**
     * Posted work runs on the main thread, and stop() drops everything still pending here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver wiredHeadsetReceiver = new WiredHeadsetReceiver();
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            focusChange -> CustomLog.d(TAG, "onAudioFocusChange: " + focusChange);
    private AudioManagerEvents events;
    /**
     * Guards start() and stop() against repeat calls and makes every device update a no-op once
     * stopped.
     */
    private boolean running;
    /**
     * Written only by the receiver and never reset in start(), so a value from an earlier session
     * lasts until the next plug broadcast.
     */
    private boolean hasWiredHeadset;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;

    private AppRTCAudioManager(Context context) {
        // The given context is used only when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Construction.
     */
    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /**
     * Applies the current headset flag to routing, and returns at once if the manager is not
     * running.
     */
    public static void dispatchTask(AppRTCAudioManager manager) {
        manager.updateAudioDeviceState();
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        CustomLog.d(TAG, "start");
        if (running) {
            CustomLog.e(TAG, "AudioManager is already active");
            return;
        }
        running = true;
        events = audioManagerEvents;

        // Store current audio state so we can restore it when stop() is called.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        // Request audio playout focus (without ducking) for the call.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);

        // With NONE selected and an empty set, the first update always counts as changed, so the
        // listener gets the initial state.
        selectedAudioDevice = AudioDevice.NONE;
        audioDevices.clear();
        appContext.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDeviceState();
    }

    public void stop() {
        CustomLog.d(TAG, "stop");
        if (!running) {
            return;
        }
        // Cleared first, so any update reached afterwards returns without touching the
        // speakerphone.
        running = false;
        try {
            appContext.unregisterReceiver(wiredHeadsetReceiver);
        } catch (IllegalArgumentException e) {
            CustomLog.e(TAG, "receiver was not registered: " + e.getMessage());
        }
        // A null token removes every pending callback, including tasks queued by the receiver.
        handler.removeCallbacksAndMessages(null);

        // Restore previously stored audio states.
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        // Dropped so no device callback reaches the listener after stop().
        events = null;
    }

    /**
     * Mutes or unmutes the call's playout stream.
     */
    public void setSpeakerMute(boolean mute) {
        // Flags 0 means no volume UI is shown while adjusting.
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    /**
     * Telephony support is taken as the sign that an earpiece exists.
     */
    private boolean hasEarpiece() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    // A video call plays on the speaker phone unless a wired headset is plugged in.
    private void updateAudioDeviceState() {
        if (!running) {
            return;
        }
        // Unplugged on a phone gives {SPEAKER_PHONE, EARPIECE} with SPEAKER_PHONE selected, and
        // plugged gives {SPEAKER_PHONE, WIRED_HEADSET} with WIRED_HEADSET selected, so EARPIECE is
        // listed but never chosen.
        Set<AudioDevice> newAudioDevices = new HashSet<AudioDevice>();
        newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece()) {
            newAudioDevices.add(AudioDevice.EARPIECE);
        }
        AudioDevice newAudioDevice = hasWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        // Computed before audioDevices is replaced, comparing whole set contents, so a set change
        // alone still fires the callback.
        boolean changed = !newAudioDevices.equals(audioDevices) || newAudioDevice != selectedAudioDevice;
        audioDevices = newAudioDevices;
        if (newAudioDevice != selectedAudioDevice) {
            // The speakerphone is switched only when the selection changes: on for SPEAKER_PHONE,
            // off for WIRED_HEADSET.
            audioManager.setSpeakerphoneOn(newAudioDevice == AudioDevice.SPEAKER_PHONE);
            selectedAudioDevice = newAudioDevice;
        }
        if (changed && events != null) {
            // A fresh set is built on every update, so a view already handed to the listener never
            // changes later.
            events.onAudioDeviceChanged(selectedAudioDevice, Collections.unmodifiableSet(audioDevices));
        }
    }

    /* Receiver which handles changes in wired headset availability. */
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        private static final int STATE_PLUGGED = 1;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra reads as 0, which counts as unplugged; only 1 means plugged.
            hasWiredHeadset = intent.getIntExtra("state", 0) == STATE_PLUGGED;
            CustomLog.d(TAG, "WiredHeadsetReceiver.onReceive: hasWiredHeadset=" + hasWiredHeadset);
            // Queued on the main-looper handler instead of run here, so stop() can cancel it
            // before it runs.
            handler.post(new ChannelCloseTask(5, AppRTCAudioManager.this));
        }
    }
}
