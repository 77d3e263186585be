package com.umeng.message.entity;

/** Stand-in for the Umeng push SDK message: holds the custom payload. */
public class UMessage {
    public String custom;

    @Override
    public String toString() {
        return "UMessage{custom=" + custom + '}';
    }
}
