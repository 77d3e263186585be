/*
 * Callers create the manager, may set the default device and the headset listener, then call init
 * before a call and close after it. The state listener hears every device change, including the
 * one init picks.
 */
package com.jalbenia.im.videochat.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Routes call audio to the speaker, the earpiece or a wired headset. init() puts the device in
 * communication mode and follows headset plugging; close() restores the earlier audio state.
 */
public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE }

    public interface OnAudioManagerStateListener {
        void onAudioChangedState(AudioDevice audioDevice);
    }

    public interface OnWiredHeadsetStateListener {
        void onWiredHeadsetStateChanged(boolean plugged, boolean hasMicrophone);
    }

    private final Context context;
    private final AudioManager audioManager;
    private final OnAudioManagerStateListener stateListener;
    private OnWiredHeadsetStateListener headsetListener;
    /**
     * Used only by init and on unplugging; a later change does not reroute audio until one of
     * these happens.
     */
    private AudioDevice defaultDevice = AudioDevice.EARPIECE;
    private AudioDevice selectedDevice;
    private boolean initialized;
    /**
     * The mode and speaker state from before init, put back by close.
     */
    private int savedMode;
    private boolean savedSpeakerOn;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a state extra of 1 counts as plugged in; a missing extra reads as 0, which
            // means unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            // The device is set before the headset listener is told, so that listener already sees
            // the new device.
            setAudioDevice(plugged ? AudioDevice.WIRED_HEADSET : defaultDevice);
            if (headsetListener != null) {
                headsetListener.onWiredHeadsetStateChanged(plugged, intent.getIntExtra("microphone", 0) == 1);
            }
        }
    };

    private AppRTCAudioManager(Context context, OnAudioManagerStateListener stateListener) {
        // The receiver is registered on the application context, so it is not tied to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.stateListener = stateListener;
    }

    public static AppRTCAudioManager create(Context context, OnAudioManagerStateListener stateListener) {
        return new AppRTCAudioManager(context, stateListener);
    }

    /**
     * The device used when no headset is plugged in.
     */
    public void setDefaultAudioDevice(AudioDevice device) {
        defaultDevice = device;
    }

    public void setOnWiredHeadsetStateListener(OnWiredHeadsetStateListener listener) {
        headsetListener = listener;
    }

    public void init() {
        // A second init is ignored, so the saved state is not overwritten with the communication
        // mode.
        if (initialized) {
            return;
        }
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        initialized = true;
        // A headset that is already plugged in wins over the default. The headset broadcast is
        // sticky, so the receiver registered next may report the same device once more.
        setAudioDevice(audioManager.isWiredHeadsetOn() ? AudioDevice.WIRED_HEADSET : defaultDevice);
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void close() {
        if (!initialized) {
            return;
        }
        // The receiver is unregistered before the restore, so a later plug event cannot change the
        // speaker afterwards.
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMode(savedMode);
        initialized = false;
    }

    public void setAudioDevice(AudioDevice device) {
        // Only SPEAKER_PHONE turns the speaker on; the earpiece and the headset both just turn it
        // off and leave routing to the system.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedDevice = device;
        // The listener is told on every call, even when the device has not changed.
        if (stateListener != null) {
            stateListener.onAudioChangedState(device);
        }
    }

    /**
     * Null until init or setAudioDevice has run.
     */
    public AudioDevice getSelectedAudioDevice() {
        return selectedDevice;
    }
}
