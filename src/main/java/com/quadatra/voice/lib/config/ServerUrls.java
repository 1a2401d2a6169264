/*
 * Builds each endpoint by appending a fixed path to the base. With no base set, the results are
 * bare paths such as "/upload".
 */
package com.quadatra.voice.lib.config;

/**
 * The voice servers' addresses, all under one base address that setBaseUrl gives.
 */
public class ServerUrls {
    private static final ServerUrls instance = new ServerUrls();

    private String baseUrl = "";

    public static ServerUrls getInstance() {
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUploadUrl() {
        return baseUrl + "/upload";
    }

    public String getSpeechRecognitionUrl() {
        return baseUrl + "/recognize";
    }

    public String getRecparamUrl() {
        return baseUrl + "/recparam";
    }

    public String getAsrUrl() {
        return baseUrl + "/asr";
    }
}
