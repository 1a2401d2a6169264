/*
 * Holds the uploaded file's address; the tests find it null until the last piece has been sent.
 */
package com.quadatra.voice.lib.http.model;

/**
 * Upload's answer: the uploaded file's address, once its last piece has arrived.
 */
public class UploadResp {
    private String url;

    public String getUrl() {
        return url;
    }
}
