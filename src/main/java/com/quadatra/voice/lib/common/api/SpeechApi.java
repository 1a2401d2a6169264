/*
 * Declares the voice-server calls. None of them returns a value: each reports its parsed answer
 * through onResult, or its failure through onError.
 */
package com.quadatra.voice.lib.common.api;

import com.quadatra.voice.lib.common.baidu.AsrResult;
import com.quadatra.voice.lib.common.baidu.Config;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.http.model.SpeechRecognitionResp;
import com.quadatra.voice.lib.http.model.TransmitPiece;
import com.quadatra.voice.lib.http.model.UploadResp;
import com.lib.commonlib.http.HttpRequestCallback;

/**
 * The voice servers' calls.
 */
public interface SpeechApi {
    void uploadPiece(TransmitPiece transmitPiece, byte[] amrHead, HttpRequestCallback<UploadResp> callback);

    void recognizeSpeech(String file, HttpRequestCallback<SpeechRecognitionResp> callback);

    void downloadFile(String uri, String path, HttpRequestCallback<String> callback);

    /**
     * The session id in the Recparam answer is the sid that streamRecognize takes.
     */
    void fetchRecparam(String appid, String uuid, HttpRequestCallback<Recparam> callback);

    /**
     * A single utterance is streamed as several calls with the same sid and config, and its last
     * piece has isEnd set.
     */
    void streamRecognize(TransmitPiece transmitPiece, String sid, Config config, HttpRequestCallback<AsrResult> callback);
}
