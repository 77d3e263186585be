package com.jalbenia.im.chat.utils;

import java.util.concurrent.ExecutorService;

/**
 * A piece of work that execute() hands to an executor; performInAsync runs there, holding the
 * lock when one is given.
 */
public abstract class ThreadTask implements Runnable {

    private final Object lock;
    private final ExecutorService executor;

    protected ThreadTask(Object lock, ExecutorService executor) {
        this.lock = lock;
        this.executor = executor;
    }

    public abstract void performInAsync();

    public void execute() {
        executor.execute(this);
    }

    @Override
    public void run() {
        if (lock == null) {
            performInAsync();
        } else {
            synchronized (lock) {
                performInAsync();
            }
        }
    }
}
