/*
 * Holds the SDK's account keys and server domains in one lazily created instance. init stores the
 * application id and keys. checkInit counts the settings as missing while the application id is
 * null, so init has to run first. The domain setters do not depend on each other and may be called
 * in any order.
 */
package com.jalbenia.im.core;

import android.content.Context;

/**
 * The SDK's account and server settings, set through WMClient.
 */
public class QBSettings {

    private static QBSettings instance;

    private Context context;
    private String applicationId;
    private String authorizationKey;
    private String authorizationSecret;
    private String accountKey;
    private String versionName;
    private String serverApiDomain;
    private String demoApiDomain;
    private String chatServerDomain;
    /**
     * Only this field and logLevel start with defaults; the other fields stay null until set, so
     * their getters return null before then.
     */
    private String mapApiDomain = "http://api.map.baidu.com";
    private LogLevel logLevel = LogLevel.NOTHING;

    public static synchronized QBSettings getInstance() {
        if (instance == null) {
            instance = new QBSettings();
        }
        return instance;
    }

    public void init(Context context, String applicationId, String authorizationKey, String authorizationSecret) {
        // The application context is kept, not the one passed in, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    /**
     * Throws when the account settings have not been given (WMClient.setAccountInfo).
     */
    public void checkInit() {
        // Only the application id is checked, so calling init with a null id still leaves the
        // settings counted as missing.
        if (applicationId == null) {
            throw new IllegalStateException("QBSettings are not initialized: call WMClient.setAccountInfo first");
        }
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setServerApiDomain(String serverApiDomain) {
        this.serverApiDomain = serverApiDomain;
    }

    public String getServerApiDomain() {
        return serverApiDomain;
    }

    public void setDemoApiDomain(String demoApiDomain) {
        this.demoApiDomain = demoApiDomain;
    }

    public String getDemoApiDomain() {
        return demoApiDomain;
    }

    public void setChatServerDomain(String chatServerDomain) {
        this.chatServerDomain = chatServerDomain;
    }

    /**
     * The socket.io URL of the chat server.
     */
    public String getChatEndpoint() {
        // Returns the chat server domain exactly as set, with nothing appended, so that setting
        // has to be the full endpoint already.
        return chatServerDomain;
    }

    /**
     * The map service that draws the static map of a location message.
     */
    public void setMapApiDomain(String mapApiDomain) {
        this.mapApiDomain = mapApiDomain;
    }

    public String getMapApiDomain() {
        return mapApiDomain;
    }

    /**
     * A fixed resource name, not a setting.
     */
    public String getChatDefaultResource() {
        return "android";
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
