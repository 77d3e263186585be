package com.jalbenia.im.videochat.webrtc;

/**
 * Process-wide call settings. SettingsUtil fills the timers and the video size from the user's
 * preferences.
 */
public class QBRTCConfig {
    private static boolean debugEnabled;
    private static int maxOpponentsCount = 10;
    private static long answerTimeInterval = 60;
    private static long disconnectTime = 10;
    private static int videoWidth = 640;
    private static int videoHeight = 480;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /** Most opponents a one-to-one (P2P) session may be created with. */
    public static void setMaxOpponentsCount(int count) {
        maxOpponentsCount = count;
    }

    public static int getMaxOpponentsCount() {
        return maxOpponentsCount;
    }

    /** Seconds a call may ring before it counts as not answered. */
    public static void setAnswerTimeInterval(long seconds) {
        answerTimeInterval = seconds;
    }

    public static long getAnswerTimeInterval() {
        return answerTimeInterval;
    }

    /** Seconds a peer may stay disconnected before it is dropped. */
    public static void setDisconnectTime(long seconds) {
        disconnectTime = seconds;
    }

    public static long getDisconnectTime() {
        return disconnectTime;
    }

    /** Camera capture size of video calls. */
    public static void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static int getVideoHeight() {
        return videoHeight;
    }
}
