/*
 * Reports whether creating a session succeeded.
 */
package com.jalbenia.im.core;

/**
 * Sessionstate callback
 */
public interface QbSessionStateCallback {

    void onSessionCreated(boolean success);
}
