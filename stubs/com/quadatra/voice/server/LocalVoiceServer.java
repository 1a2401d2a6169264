/*
 * Stand-in for the voice servers, which can't be had here: one small HTTP server on loopback at a
 * free port. /upload appends each piece to the file that its fileId names and answers the file's
 * address once finishFlag is 1; a GET of that address returns the stored bytes. No package here
 * recognises speech, so /recognize and the bds/tlv stream of /asr answer a text computed from the
 * audio they got: its header and its size. /recparam answers a session id made from appid and uuid.
 */
package com.quadatra.voice.server;

import com.google.gson.Gson;
import com.medialib.audio.constants.AudioConstants;
import com.quadatra.voice.lib.common.baidu.ElvUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalVoiceServer {
    private static final byte[] AMR_HEAD_NB = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

    private final Gson gson = new Gson();
    private final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    public LocalVoiceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::download);
        server.createContext("/recognize", this::recognize);
        server.createContext("/recparam", this::recparam);
        server.createContext("/asr", this::asr);
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String fileId = query.get("fileId");
        byte[] piece = exchange.getRequestBody().readAllBytes();
        ByteArrayOutputStream file = files.computeIfAbsent(fileId, id -> new ByteArrayOutputStream());
        synchronized (file) {
            file.write(piece);
        }
        Map<String, String> answer = new HashMap<>();
        if ("1".equals(query.get("finishFlag"))) {
            answer.put("url", getBaseUrl() + "/files/" + fileId);
        }
        reply(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] audio = stored(exchange.getRequestURI().getPath());
        reply(exchange, audio == null ? 404 : 200, audio);
    }

    private void recognize(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] audio = stored(params(body).get("url"));
        if (audio == null) {
            reply(exchange, 404, null);
            return;
        }
        reply(exchange, 200, gson.toJson(Map.of("text", describe(audio))).getBytes(StandardCharsets.UTF_8));
    }

    private void recparam(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String sid = sha256(form.get("appid") + "/" + form.get("uuid"));
        reply(exchange, 200, gson.toJson(Map.of("sid", sid)).getBytes(StandardCharsets.UTF_8));
    }

    /** Reads parameter, audio and finish packets, then answers one packet of type 80. */
    private void asr(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        int frames = 0;
        String param = "";
        while (true) {
            int type = in.readInt();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            if (type == ElvUtil.TYPE_PARAM) {
                param = new String(value, StandardCharsets.UTF_8);
            } else if (type == ElvUtil.TYPE_DATA) {
                audio.write(value);
                frames++;
            } else if (type == ElvUtil.TYPE_FINISH) {
                break;
            }
        }
        in.readAllBytes();
        String text = describe(audio.toByteArray()) + " in " + frames + " frames, " + param;
        byte[] json = gson.toJson(Map.of("result", text)).getBytes(StandardCharsets.UTF_8);
        reply(exchange, 200, ElvUtil.pack(ElvUtil.TYPE_RESULT, json, json.length));
    }

    private byte[] stored(String address) {
        if (address == null || !address.contains("/files/")) {
            return null;
        }
        ByteArrayOutputStream file = files.get(address.substring(address.lastIndexOf('/') + 1));
        if (file == null) {
            return null;
        }
        synchronized (file) {
            return file.toByteArray();
        }
    }

    private static String describe(byte[] audio) {
        String kind = startsWith(audio, AudioConstants.AMR_HEAD_WB) ? "AMR-WB"
                : startsWith(audio, AMR_HEAD_NB) ? "AMR" : "headerless";
        return kind + " audio of " + audio.length + " bytes";
    }

    private static boolean startsWith(byte[] data, byte[] head) {
        return data.length >= head.length && Arrays.equals(Arrays.copyOf(data, head.length), head);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
