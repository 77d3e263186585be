package com.jalbenia.im.videochat.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs call work in order on one Looper's thread, now or after a delay. The call layer uses the
 * main looper, so every session event reaches its listeners on the main thread.
 */
class LooperExecutor implements Executor {
    private final Handler handler;

    LooperExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }

    void executeDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
