/*
 * Holds a session id that is only read through its getter; nothing here sets it.
 */
package com.quadatra.voice.lib.http.model;

/**
 * Recognition parameters: the session id that streamRecognize is called with.
 */
public class Recparam {
    private String sid;

    public String getSid() {
        return sid;
    }
}
