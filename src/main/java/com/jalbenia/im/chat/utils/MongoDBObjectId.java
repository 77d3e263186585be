package com.jalbenia.im.chat.utils;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 12-byte object id, written as 24 hex digits: seconds since the epoch, a random value of this
 * process, and a counter.
 */
public class MongoDBObjectId {

    private static final long PROCESS_RANDOM = new SecureRandom().nextLong() & 0xFFFFFFFFFFL;
    private static final AtomicInteger COUNTER = new AtomicInteger(new SecureRandom().nextInt());

    private final String hex;

    private MongoDBObjectId(String hex) {
        this.hex = hex;
    }

    public static MongoDBObjectId get() {
        long seconds = System.currentTimeMillis() / 1000;
        int count = COUNTER.getAndIncrement() & 0xFFFFFF;
        return new MongoDBObjectId(String.format("%08x%010x%06x", seconds & 0xFFFFFFFFL, PROCESS_RANDOM, count));
    }

    @Override
    public String toString() {
        return hex;
    }
}
