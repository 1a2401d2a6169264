/*
 * Holds an audio format and a sample rate, and serialises both to JSON for streaming recognition.
 */
package com.quadatra.voice.lib.common.baidu;

import com.google.gson.Gson;

/**
 * The audio format and sample rate that a streamed utterance is sent in.
 */
public class Config {
    private final String format;
    private final int rate;

    public Config(String format, int rate) {
        this.format = format;
        this.rate = rate;
    }

    public String toParamJson() {
        // Gson writes the fields by name; for example, new Config("amr", 16000) gives
        // {"format":"amr","rate":16000}.
        return new Gson().toJson(this);
    }
}
