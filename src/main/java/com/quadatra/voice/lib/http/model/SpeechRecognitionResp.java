/*
 * Holds the recognised text, readable only through getText.
 */
package com.quadatra.voice.lib.http.model;

/**
 * Recognition's answer: the recognised text.
 */
public class SpeechRecognitionResp {
    private String text;

    public String getText() {
        return text;
    }
}
