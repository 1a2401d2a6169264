/*
 * Holds the recognised text, readable only through its getter.
 */
package com.quadatra.voice.lib.common.baidu;

/**
 * Streaming recognition's answer: the recognised text.
 */
public class AsrResult {
    private String result;

    public String getResult() {
        return result;
    }
}
