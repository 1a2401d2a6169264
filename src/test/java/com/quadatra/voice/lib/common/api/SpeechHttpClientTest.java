/*
 * Tests SpeechHttpClient against LocalVoiceServer for real round trips, and against MockWebServer
 * for exact request paths and failure answers. setUp points the process-wide ServerUrls and
 * AppContext at a fresh server before each test, and tearDown stops it. Several tests read
 * answer.result without calling await, so they assume those calls finish before returning; sid()
 * and the download wait instead.
 */
package com.quadatra.voice.lib.common.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadatra.voice.lib.Answer;
import com.quadatra.voice.lib.common.AppContext;
import com.quadatra.voice.lib.common.baidu.AsrResult;
import com.quadatra.voice.lib.common.baidu.Config;
import com.quadatra.voice.lib.common.baidu.ElvUtil;
import com.quadatra.voice.lib.config.ServerUrls;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.http.model.SpeechRecognitionResp;
import com.quadatra.voice.lib.http.model.TransmitPiece;
import com.quadatra.voice.lib.http.model.UploadResp;
import com.quadatra.voice.server.LocalVoiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SpeechHttpClientTest {
    /**
     * This 6-byte header is passed as amrHead, so the expected sizes below include its length.
     */
    private static final byte[] HEAD = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] FIRST = {1, 2, 3};
    private static final byte[] SECOND = {4, 5};

    private LocalVoiceServer server;
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own client.
     */
    private final SpeechHttpClient client = new SpeechHttpClient();

    @Before
    public void setUp() throws Exception {
        server = new LocalVoiceServer();
        ServerUrls.getInstance().setBaseUrl(server.getBaseUrl());
        AppContext.getInstance().init("app1", "user1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns without waiting, so it needs uploadPiece to call back before returning; isDiscern is
     * fixed at 1.
     */
    private UploadResp upload(String fileId, int total, byte[] piece, int isEnd) {
        Answer<UploadResp> answer = new Answer<>();
        client.uploadPiece(new TransmitPiece(fileId, total, piece, 1, isEnd), HEAD, answer);
        return answer.result;
    }

    /**
     * Waits for the answer, up to Answer's timeout.
     */
    private String sid() throws Exception {
        Answer<Recparam> answer = new Answer<>();
        client.fetchRecparam("app1", "uuid-1", answer);
        return answer.await().result.getSid();
    }

    @Test
    public void uploadedPiecesDownloadAsOneFileWithTheHeaderFirst() throws Exception {
        // The first piece is not the end piece, so its answer carries no url yet.
        assertNull(upload("f1", 0, FIRST, 0).getUrl());
        String url = upload("f1", 1, SECOND, 1).getUrl();

        File file = File.createTempFile("voice", ".amr");
        Answer<String> answer = new Answer<>();
        client.downloadFile(url, file.getPath(), answer);
        assertEquals(file.getPath(), answer.await().result);
        // The expected file is the 6 header bytes, then 1,2,3, then 4,5: 11 bytes in upload order.
        ByteBuffer expected = ByteBuffer.allocate(HEAD.length + FIRST.length + SECOND.length).put(HEAD).put(FIRST).put(SECOND);
        assertArrayEquals(expected.array(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void recognitionAnswersForTheUploadedFileAndFailsForAnUnknownOne() {
        String url = upload("f2", 0, FIRST, 1).getUrl();
        Answer<SpeechRecognitionResp> answer = new Answer<>();
        client.recognizeSpeech(url, answer);
        // 6 header bytes plus 3 piece bytes, so the text must mention "9 bytes".
        assertTrue(answer.result.getText(), answer.result.getText().contains((HEAD.length + FIRST.length) + " bytes"));

        Answer<SpeechRecognitionResp> unknown = new Answer<>();
        // The local server knows no such file. The failure message is the fixed prefix, including
        // its trailing space, with nothing after it.
        client.recognizeSpeech(server.getBaseUrl() + "/files/none", unknown);
        assertEquals("speechRecognition fail ", unknown.error.getMessage());
    }

    @Test
    public void streamedUtteranceIsRecognisedAtItsEndPiece() throws Exception {
        String sid = sid();
        // The session id is 64 characters, the length that aShortSidReachesOnError shows the
        // streaming call needs.
        assertEquals(64, sid.length());
        Config config = new Config("amr", 16000);
        Answer<AsrResult> answer = new Answer<>();
        client.streamRecognize(new TransmitPiece("s1", 0, new byte[1000], 1, 0), sid, config, answer);
        client.streamRecognize(new TransmitPiece("s1", 1, new byte[300], 1, 1), sid, config, answer);
        // Checked before reading result, so an error from either piece fails the test here.
        assertNull(answer.error);
        // 9 header bytes and 1000 bytes go in 640-byte frames, then 300 bytes in one more.
        assertTrue(answer.result.getResult(), answer.result.getResult().startsWith("AMR-WB audio of 1309 bytes in 3 frames"));
    }

    @Test
    public void aShortSidReachesOnError() {
        Answer<AsrResult> answer = new Answer<>();
        // "short" has 5 characters rather than 64, and the failure must come back through onError.
        client.streamRecognize(new TransmitPiece("s2", 0, FIRST, 1, 1), "short", new Config("amr", 16000), answer);
        assertNotNull(answer.error);
    }

    @Test
    public void uploadAddressCarriesThePieceAndAFailedAnswerReachesOnError() throws Exception {
        try (MockWebServer mock = new MockWebServer()) {
            // The mock answers once with status 500, and still records the request so its path can
            // be checked.
            mock.enqueue(new MockResponse().setResponseCode(500));
            // mock.url("") ends with a slash, and removing it keeps the paths ServerUrls appends
            // single-slashed.
            ServerUrls.getInstance().setBaseUrl(mock.url("").toString().replaceAll("/$", ""));
            Answer<UploadResp> answer = new Answer<>();
            client.uploadPiece(new TransmitPiece("f3", 3, SECOND, 0, 0), HEAD, answer);
            // In the expected query, yunvaId is the hash of the user id, dataIndex is total (3),
            // finishFlag is isEnd (0) and needDiscern is isDiscern (0).
            assertEquals("/upload?appId=app1&yunvaId=" + "user1".hashCode() + "&format=amr&needDiscern=0&fileId=f3"
                    + "&dataIndex=3&dataSize=4&finishFlag=0", mock.takeRequest().getPath());
            assertEquals("upload fail f3", answer.error.getMessage());
        }
    }

    @Test
    public void asrTextThatIsNotResultJsonReachesOnError() throws Exception {
        try (MockWebServer mock = new MockWebServer()) {
            byte[] text = "busy".getBytes(StandardCharsets.UTF_8);
            // A well-formed type-80 packet whose text "busy" is not result JSON, so the parsed
            // result is null.
            mock.enqueue(new MockResponse().setBody(new Buffer().write(ElvUtil.pack(80, text, text.length))));
            ServerUrls.getInstance().setBaseUrl(mock.url("").toString().replaceAll("/$", ""));
            Answer<AsrResult> answer = new Answer<>();
            // A session id of valid length makes sure the request actually reaches the mock.
            client.streamRecognize(new TransmitPiece("s3", 0, FIRST, 1, 1), sid64(), new Config("amr", 16000), answer);
            assertEquals("asrResult is null", answer.error.getMessage());
        }
    }

    /**
     * Sixteen characters repeated four times make the 64 a session id needs.
     */
    private static String sid64() {
        return "0123456789abcdef".repeat(4);
    }
}
