/*
 * Runs a full session with the speech client. It uploads three pieces, recognises and downloads
 * the stored file, gets a session id, then streams the same pieces for recognition, printing each
 * answer. ServerUrls and AppContext are process-wide singletons, so they are set before the client
 * is built and used. Each step waits for its own answer before the next one starts.
 */
package com.quadatra.voice.lib;

import com.medialib.audio.constants.AudioConstants;
import com.quadatra.voice.lib.common.AppContext;
import com.quadatra.voice.lib.common.api.SpeechHttpClient;
import com.quadatra.voice.lib.common.baidu.AsrResult;
import com.quadatra.voice.lib.common.baidu.Config;
import com.quadatra.voice.lib.config.ServerUrls;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.http.model.SpeechRecognitionResp;
import com.quadatra.voice.lib.http.model.TransmitPiece;
import com.quadatra.voice.lib.http.model.UploadResp;
import com.quadatra.voice.server.LocalVoiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The voice library's example: its five calls against the local stand-in of the voice servers,
 * under Robolectric for Android's main Looper (the README's example command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {

    @Test
    public void run() throws Exception {
        LocalVoiceServer server = new LocalVoiceServer();
        ServerUrls.getInstance().setBaseUrl(server.getBaseUrl());
        AppContext.getInstance().init("demo-app", "demo-user");
        SpeechHttpClient client = new SpeechHttpClient();
        // Three zero-filled pieces of 700, 500 and 300 bytes; only their sizes and order matter.
        byte[][] pieces = {new byte[700], new byte[500], new byte[300]};

        String url = null;
        for (int i = 0; i < pieces.length; i++) {
            Answer<UploadResp> upload = new Answer<>();
            // total is the index i, and isEnd is 1 only when i is 2, the last piece.
            client.uploadPiece(new TransmitPiece("demo", i, pieces[i], 1, i == pieces.length - 1 ? 1 : 0),
                    AudioConstants.AMR_HEAD_WB, upload);
            // Waiting here sends the pieces strictly in order, so url ends up holding the answer
            // to the last piece.
            url = upload.await().result.getUrl();
            System.out.println("uploadPiece " + i + ": url=" + url);
        }

        Answer<SpeechRecognitionResp> recognized = new Answer<>();
        // The address from the last upload names the file that both recognition and download use.
        client.recognizeSpeech(url, recognized);
        System.out.println("recognizeSpeech: " + recognized.await().result.getText());

        // The temporary file exists before the download, so the call writes into a known path
        // whose length is printed afterwards.
        File file = File.createTempFile("demo", ".amr");
        Answer<String> downloaded = new Answer<>();
        client.downloadFile(url, file.getPath(), downloaded);
        System.out.println("downloadFile: " + downloaded.await().result + " (" + file.length() + " bytes)");

        Answer<Recparam> recparam = new Answer<>();
        client.fetchRecparam("demo-app", "demo-uuid", recparam);
        String sid = recparam.await().result.getSid();
        System.out.println("fetchRecparam: sid=" + sid);

        // One Answer serves all three streamed pieces. Its latch opens on the first callback, and
        // result holds whatever was handed over last.
        Answer<AsrResult> asr = new Answer<>();
        // AMR at 16000 Hz; this becomes the stream's parameter JSON.
        Config config = new Config("amr", 16000);
        for (int i = 0; i < pieces.length; i++) {
            client.streamRecognize(new TransmitPiece("demo", i, pieces[i], 1, i == pieces.length - 1 ? 1 : 0), sid, config, asr);
        }
        System.out.println("streamRecognize: " + asr.await().result.getResult());
        server.stop();
    }
}
