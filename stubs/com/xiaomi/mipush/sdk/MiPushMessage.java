package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Xiaomi MiPush SDK message: content, description, extras and whether it was shown as a notification. */
public class MiPushMessage implements Serializable {
    private final String content;
    private String description;
    private final HashMap<String, String> extra;
    private final boolean notified;

    /**
     * The library's class is filled through setters such as setContent; this stub fixes all fields
     * except description here and copies extra.
     */
    public MiPushMessage(String content, String description, Map<String, String> extra, boolean notified) {
        this.content = content;
        this.description = description;
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", description=" + description + ", extra=" + extra
                + ", notified=" + notified + '}';
    }
}
