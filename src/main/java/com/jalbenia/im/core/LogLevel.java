/*
 * Two log levels, each holding a string label set by its constructor.
 */
package com.jalbenia.im.core;

public enum LogLevel {

    NOTHING("nothing"),
    DEBUG("debug");

    private String label;

    LogLevel(String label) {
        this.label = label;
    }
}
