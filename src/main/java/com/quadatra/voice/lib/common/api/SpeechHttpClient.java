/*
 * Sends voice data to speech servers and reports outcomes to the caller through
 * HttpRequestCallback. Chunk uploads, recognition, file download and parameter fetching go through
 * the shared OkHttpClientImpl. Their JSON bodies become model objects. streamRecognize instead
 * keeps one HttpURLConnection and its streams in fields across calls. Each piece goes out as TLV
 * packets built by ElvUtil, and the answer is read only when the piece marked as the end arrives.
 * Results and errors reach the caller through notifyResult and notifyError, which skip a null
 * callback.
 */
package com.quadatra.voice.lib.common.api;

import android.os.Handler;
import android.os.Looper;

import com.quadatra.voice.lib.common.AppContext;
import com.quadatra.voice.lib.common.baidu.AsrResult;
import com.quadatra.voice.lib.common.baidu.Config;
import com.quadatra.voice.lib.common.baidu.ElvUtil;
import com.quadatra.voice.lib.config.ServerUrls;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.http.model.SpeechRecognitionResp;
import com.quadatra.voice.lib.http.model.TransmitPiece;
import com.quadatra.voice.lib.http.model.UploadResp;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.http.OkHttpClientImpl;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.medialib.audio.constants.AudioConstants;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 语音识别api
 */
public class SpeechHttpClient implements SpeechApi {

    /**
     * Shared by uploadPiece, recognizeSpeech, downloadFile and fetchRecparam; streamRecognize does
     * not use it and opens its own connection.
     */
    private OkHttpClientImpl httpClient = new OkHttpClientImpl();

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sets the frame size for streamed audio and also serves as the chunk buffer when the stream
     * answer is read, so both uses share this one array across calls.
     */
    private byte[] readBuffer = new byte[640];
    /**
     * Collects the whole stream answer before it is decoded and holds at most 10240 bytes. A
     * larger answer makes put throw BufferOverflowException, which the general catch in
     * streamRecognize turns into onError.
     */
    private ByteBuffer responseBuffer = ByteBuffer.allocate(10240);

    /**
     * Stays open between streamRecognize calls so that all pieces of one utterance travel over one
     * chunked POST. A null value means the next call opens a fresh connection.
     */
    private volatile HttpURLConnection connection;
    private DataInputStream inputStream;
    /**
     * outputStream is created together with connection and reused by later pieces. inputStream is
     * set only while the end piece's answer is read.
     */
    private DataOutputStream outputStream;

    /**
     * 上传一段语音
     */
    @Override
    public void uploadPiece(final TransmitPiece transmitPiece, byte[] amrHead, final HttpRequestCallback<UploadResp> callback) {

        // A total of 0 marks the first piece, and only that piece gets amrHead in front. With a
        // header of h bytes and a piece of p bytes, the array holds h+p bytes and the piece starts
        // at index h. Later pieces are sent as they are.
        byte[] data = null;
        if (transmitPiece.getTotal() == 0) {
            data = new byte[transmitPiece.getPiece().length + amrHead.length];
            System.arraycopy(amrHead, 0, data, 0, amrHead.length);
            System.arraycopy(transmitPiece.getPiece(), 0, data, amrHead.length, transmitPiece.getPiece().length);
        } else {
            data = transmitPiece.getPiece();
        }

        // getTotal is passed as dataIndex, so the first piece, which carries the header, is sent
        // with dataIndex=0.
        String url = buildUploadUrl(transmitPiece.getIsDiscern(), transmitPiece.getIsEnd(), transmitPiece.getFileId(), transmitPiece.getTotal());
        httpClient.execute(url, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status reports an error that names the fileId, and the body is not
                    // read.
                    notifyError(new Exception("upload fail " + transmitPiece.getFileId()), callback);
                } else {
                    // Whatever jsonToObject returns is handed to the callback without a null
                    // check.
                    UploadResp uploadResp = DataJsonTranslation.jsonToObject(response.body().string(), UploadResp.class);
                    notifyResult(uploadResp, callback);
                }
            }
        });
    }

    /**
     * 语音识别
     */
    @Override
    public void recognizeSpeech(String file, final HttpRequestCallback<SpeechRecognitionResp> callback) {
        // The file argument lands in the url parameter of this query string. The query is posted
        // as an octet-stream body instead of being appended to the URL.
        String body = buildRecognitionQuery(file);
        String url = ServerUrls.getInstance().getSpeechRecognitionUrl();
        httpClient.execute(url, body, "application/octet-stream", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    SpeechRecognitionResp speechRecognitionResp = DataJsonTranslation.jsonToObject(response.body().string(), SpeechRecognitionResp.class);
                    notifyResult(speechRecognitionResp, callback);
                } else {
                    notifyError(new Exception("speechRecognition fail "), callback);
                }
            }
        });
    }

    /**
     * 构建上传的url
     */
    private String buildUploadUrl(int isDiscern, int isEnd, String fileId, int dataIndex) {
        // dataSize is always dataIndex + 1. dataIndex=3 sends dataSize=4.
        return ServerUrls.getInstance().getUploadUrl()
                + "?appId=" + AppContext.getInstance().getAppId()
                + "&yunvaId=" + AppContext.getInstance().getUserId().hashCode()
                + "&format=amr"
                + "&needDiscern=" + isDiscern
                + "&fileId=" + fileId
                + "&dataIndex=" + dataIndex
                + "&dataSize=" + (dataIndex + 1)
                + "&finishFlag=" + isEnd;
    }

    /**
     * 构建语音识别请求参数
     */
    public String buildRecognitionQuery(String url) {
        // yunvaId is the int hashCode of the user id, so it can be negative. cuid is a fresh
        // random UUID with its hyphens removed (32 hex characters), so it differs on every call.
        return "appId=" + AppContext.getInstance().getAppId()
                + "&yunvaId=" + AppContext.getInstance().getUserId().hashCode()
                + "&format=amr"
                + "&rate=8000"
                + "&channel=1"
                + "&url=" + url
                + "&lan=zh"
                + "&textType=0"
                + "&len=0"
                + "&extName=amr"
                + "&cuid=" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 文件下载
     */
    @Override
    public void downloadFile(final String uri, final String path, final HttpRequestCallback<String> callback) {
        // No request body is supplied; the response body is streamed to path below.
        httpClient.enqueue(uri, null, "application/octet-stream", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    notifyError(new Exception("downloadFile fail ： " + uri), callback);
                } else {
                    // The callback gets path only after the whole body has been copied. Any
                    // failure while opening or writing goes to onError instead, and the stream is
                    // flushed and closed in every case, as is the response after it.
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(path);
                        InputStream in = response.body().byteStream();
                        int c;
                        // Copies in 1024-byte chunks, so a 2500-byte body is written as 1024, 1024
                        // and 452 bytes.
                        byte buffer[] = new byte[1024];
                        while ((c = in.read(buffer)) != -1) {
                            out.write(buffer, 0, c);
                        }
                        notifyResult(path, callback);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        notifyError(e, callback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyError(e, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(e, callback);
                    } finally {
                        try {
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached after both a failed status and the copy, so the response is closed in
                // both cases.
                response.close();
            }
        });
    }

    /**
     * 获取识别参数
     */
    @Override
    public void fetchRecparam(String appid, String uuid, final HttpRequestCallback<Recparam> callback) {
        String url = ServerUrls.getInstance().getRecparamUrl();
        // Form body carrying the two values exactly as given.
        String params = "appid=" + appid + "&uuid=" + uuid;
        httpClient.enqueue(url, params, "application/x-www-form-urlencoded", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Recparam recparam = DataJsonTranslation.jsonToObject(response.body().string(), Recparam.class);
                    notifyResult(recparam, callback);
                } else {
                    // A non-2xx status reports an error with the same message text as
                    // recognizeSpeech, so the message alone does not tell the two apart.
                    notifyError(new Exception("speechRecognition fail "), callback);
                }
            }
        });
    }

    /**
     * 流式识别
     */
    @Override
    public void streamRecognize(final TransmitPiece transmitPiece, String sid, Config config, final HttpRequestCallback<AsrResult> callback) {
        try {
            // sid must have at least 64 characters. A shorter one throws
            // StringIndexOutOfBoundsException, which the general catch reports through onError,
            // leaving the connection as it was.
            String uri = ServerUrls.getInstance().getAsrUrl()
                    + "?id=" + sid.substring(0, 64);
            URL url = new URL(uri);

            // opened is true only when this call creates the connection. That flag then decides
            // whether the parameter packet and the header are sent below.
            boolean opened = connection == null;
            if (opened) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod("POST");
                // A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the
                // body can be streamed over several calls without a known total length.
                connection.setChunkedStreamingMode(0);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "bds/tlv");
                // Getting the output stream here starts the request. The stream is kept in the
                // field for the later pieces.
                outputStream = new DataOutputStream(connection.getOutputStream());
            }

            byte[] data = null;
            // On the first piece (total 0), or the first on a connection opened again after an
            // IOException, the wideband AMR header is prepended, and the parameter packet is
            // written before any audio data.
            if (transmitPiece.getTotal() == 0 || opened) {
                data = new byte[transmitPiece.getPiece().length + AudioConstants.AMR_HEAD_WB.length];
                System.arraycopy(AudioConstants.AMR_HEAD_WB, 0, data, 0, AudioConstants.AMR_HEAD_WB.length);
                System.arraycopy(transmitPiece.getPiece(), 0, data, AudioConstants.AMR_HEAD_WB.length, transmitPiece.getPiece().length);

                //上传音频格式\采样率等参数
                outputStream.write(ElvUtil.paramUpload(config.toParamJson()));
                outputStream.flush();
            } else {
                data = transmitPiece.getPiece();
            }

            InputStream is = new ByteArrayInputStream(data);
            int readBytes = 0;
            //按readBuffer大小分帧上传
            while ((readBytes = is.read(readBuffer)) > 0) {
                byte[] packet = ElvUtil.dataUpload(readBuffer, readBytes);

                outputStream.write(packet);
                outputStream.flush();

            }
            is.close();

            //在结束包的时候处理
            if (transmitPiece.getIsEnd() == 1) {
                // The finish packet ends the TLV stream. Only after it does getResponseCode wait
                // for the server's answer.
                outputStream.write(ElvUtil.dataFinish());
                outputStream.flush();

                //获取服务器端的应答
                int respCode = connection.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                    inputStream = new DataInputStream(connection.getInputStream());

                    String result = "";
                    // clear resets the position so that bytes from an earlier answer are not
                    // carried over.
                    responseBuffer.clear();

                    // Reads until the end of the stream, so the whole answer is gathered before it
                    // is decoded.
                    while ((readBytes = inputStream.read(readBuffer)) > 0) {
                        responseBuffer.put(readBuffer, 0, readBytes);
                    }

                    // 切换读模式
                    responseBuffer.flip();
                    byte[] b = new byte[responseBuffer.remaining()];
                    responseBuffer.get(b);

                    //从二进制数据流解出应答文本，根据type找到对应的结果
                    for (ElvUtil.Result r : ElvUtil.decode(b)) {
                        if (r.type == ElvUtil.TYPE_RESULT)
                            result = r.result;
                    }
                    MLog.d("asr receive : " + result);


                    // A null parse is reported as an error instead of a result.
                    AsrResult asrResult = DataJsonTranslation.jsonToObject(result, AsrResult.class);
                    if (asrResult != null) {
                        notifyResult(asrResult, callback);
                    } else {
                        notifyError(new Exception("asrResult is null"), callback);
                    }

                } else {
                    MLog.d("asr getResponseCode != 200");
                    notifyError(new Exception("asr getResponseCode != 200"), callback);
                }

            }

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught before the
            // IOException branch.
            e.printStackTrace();
            MLog.e("baiduRecognition MalformedURLException error", e);
            notifyError(e, callback);

            connection = null;
        } catch (IOException e) {
            e.printStackTrace();
            // Disconnecting and clearing the field makes the next piece open a new connection,
            // which takes the opened branch again.
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
            MLog.e("baiduRecognition IOException error", e);
            notifyError(e, callback);
        } catch (Exception e) {
            // Other exceptions, such as a short sid or a full responseBuffer, leave the connection
            // and streams untouched.
            e.printStackTrace();
            MLog.e("baiduRecognition Exception error --", e);
            notifyError(e, callback);
        } finally {
            //在结束包的时候处理
            if (transmitPiece.getIsEnd() == 1) {
                // On the end piece, the streams and connection are closed and reset even after an
                // error, so the next utterance starts fresh. On other pieces they stay open for
                // the next call.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inputStream = null;
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }

                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }

    }

    /**
     * Runs the callback directly on the calling thread and ignores a null callback.
     */
    private <T> void notifyResult(final T t, final HttpRequestCallback<T> callback) {
        if (callback != null) {
            callback.onResult(t);
        }
    }

    /**
     * Takes a raw HttpRequestCallback so that one helper serves every result type.
     */
    private void notifyError(final Exception e, final HttpRequestCallback callback) {
        if (callback != null) {
            callback.onError(e);
        }
    }

}
