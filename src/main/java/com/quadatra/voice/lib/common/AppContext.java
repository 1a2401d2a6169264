/*
 * One eagerly created instance holds the app and user ids. Both are empty strings until init
 * replaces them, so the getters return null only if init was given null.
 */
package com.quadatra.voice.lib.common;

/**
 * The app id and user id that the voice servers are called with.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();

    private String appId = "";
    private String userId = "";

    public static AppContext getInstance() {
        return instance;
    }

    public void init(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
