/*
 * Single callback saying that sending a signal failed, with no details passed.
 */
package com.jalbenia.im.chat.listeners;

public interface SignalSendListener {

    void onSendFailure();
}
