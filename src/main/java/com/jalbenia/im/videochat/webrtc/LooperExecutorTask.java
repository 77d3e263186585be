/*
 * Runnable that keeps a reference to the LooperExecutor given at construction.
 */
package com.jalbenia.im.videochat.webrtc;

class LooperExecutorTask implements Runnable {
    final LooperExecutor looperExecutor;
    LooperExecutorTask(LooperExecutor looperExecutor){
        this.looperExecutor=looperExecutor;
    }

    @Override
    public void run() {
    }

}
