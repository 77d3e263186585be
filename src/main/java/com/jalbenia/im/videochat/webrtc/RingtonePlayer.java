/*
 * Plays a short sound through an Android MediaPlayer, taken either from a raw resource or from a
 * system default sound URI chosen by the constructor. The player is created at construction,
 * started by play() and torn down by stop(). Once stopped it is not recreated, so any later play()
 * call only logs.
 */
package com.jalbenia.im.videochat.webrtc;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

public class RingtonePlayer {
    private static final String TAG             = RingtonePlayer.class.getSimpleName();

    private Context             context;
    /**
     * Stays null when no URI was found or creation failed, and is set back to null by stop().
     */
    private MediaPlayer         mediaPlayer;

    public RingtonePlayer(Context context, int resId) {
        this.context = context;
        mediaPlayer = MediaPlayer.create(context, resId);
    }

    public RingtonePlayer(Context context) {
        this.context = context;
        Uri ringtoneUri = getDefaultRingtoneUri();
        if (ringtoneUri != null) {
            mediaPlayer = MediaPlayer.create(context, ringtoneUri);
        }
    }

    public RingtonePlayer(Context context, String type) {
        this.context = context;
        Uri ringtoneUri = getRingtoneUriByType(type);
        if (ringtoneUri != null) {
            mediaPlayer = MediaPlayer.create(context, ringtoneUri);
        }
    }

    /**
     * Falls back from the ringtone to the notification sound and then the alarm sound, returning
     * null only when all three defaults are missing.
     */
    private Uri getDefaultRingtoneUri() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
        }
        return uri;
    }

    private Uri getRingtoneUriByType(String type) {
        Uri uri;
        // A null type throws here, since switching on a null String does; "call" picks the
        // ringtone, and "message" or any unknown type picks the notification sound.
        switch (type) {
            case "message":
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case "call":
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                break;
            default:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
        }
        return uri;
    }

    public void play(boolean looping) {
        Log.i(TAG, "voice_play_left");
        if (mediaPlayer == null) {
            Log.i(TAG, "mediaPlayer isn't created ");
        } else {
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
        }
    }

    /**
     * Release media player
     */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // Caught so that release() still runs when the player is not in a state that
                // allows stopping; nulling the field afterwards makes a second stop() a no-op.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
